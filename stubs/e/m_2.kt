// Stand-in for the scrambled name of billing 7.1.1's QueryPurchasesParams: a thin wrapper over the served class.
package e

import com.android.billingclient.api.QueryPurchasesParams

class m_2(val params: QueryPurchasesParams) {
    class Builder {
        private val builder = QueryPurchasesParams.newBuilder()

        /** setProductType */
        fun b(productType: String): Builder = apply { builder.setProductType(productType) }

        /** build */
        fun a(): m_2 = m_2(builder.build())
    }

    companion object {
        /** newBuilder */
        fun a(): Builder = Builder()
    }
}
