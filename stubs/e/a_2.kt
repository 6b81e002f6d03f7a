// Stand-in for the scrambled name of billing 7.1.1's AcknowledgePurchaseParams: a thin wrapper over the served class.
package e

import com.android.billingclient.api.AcknowledgePurchaseParams

class a_2(val params: AcknowledgePurchaseParams) {
    class Builder {
        private val builder = AcknowledgePurchaseParams.newBuilder()

        /** setPurchaseToken */
        fun b(purchaseToken: String): Builder = apply { builder.setPurchaseToken(purchaseToken) }

        /** build */
        fun a(): a_2 = a_2(builder.build())
    }

    companion object {
        /** newBuilder */
        fun b(): Builder = Builder()
    }
}
