// Stand-in for the scrambled name of billing 7.1.1's QueryProductDetailsParams (and its Product as
// i_2.b_2): thin wrappers over the served classes.
package com.android.billingclient.api

class i_2(val params: QueryProductDetailsParams) {
    class Builder {
        private val builder = QueryProductDetailsParams.newBuilder()

        /** setProductList */
        fun b(productList: List<b_2>): Builder = apply { builder.setProductList(productList.map { it.product }) }

        /** build */
        fun a(): i_2 = i_2(builder.build())
    }

    class b_2(val product: QueryProductDetailsParams.Product) {
        class Builder {
            private val builder = QueryProductDetailsParams.Product.newBuilder()

            /** setProductId */
            fun b(productId: String): Builder = apply { builder.setProductId(productId) }

            /** setProductType */
            fun c(productType: String): Builder = apply { builder.setProductType(productType) }

            /** build */
            fun a(): b_2 = b_2(builder.build())
        }

        companion object {
            /** newBuilder */
            fun a(): Builder = Builder()
        }
    }

    companion object {
        /** newBuilder */
        fun a(): Builder = Builder()
    }
}
