// Stand-in for the scrambled name of billing 7.1.1's ConsumeParams: a thin wrapper over the served class.
package e

import com.android.billingclient.api.ConsumeParams

class e_2(val params: ConsumeParams) {
    class Builder {
        private val builder = ConsumeParams.newBuilder()

        /** setPurchaseToken */
        fun b(purchaseToken: String): Builder = apply { builder.setPurchaseToken(purchaseToken) }

        /** build */
        fun a(): e_2 = e_2(builder.build())
    }

    companion object {
        /** newBuilder */
        fun b(): Builder = Builder()
    }
}
