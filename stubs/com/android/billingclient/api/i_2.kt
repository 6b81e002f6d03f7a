// Stand-in for the scrambled name of billing 7.1.1's QueryProductDetailsParams (and its Product as
// i_2.b_2): thin wrappers over the served classes, keeping the products asked for (for PlainStore).
package com.android.billingclient.api

class i_2(val params: QueryProductDetailsParams, val productList: List<b_2>) {
    class Builder {
        private val builder = QueryProductDetailsParams.newBuilder()
        private var productList = emptyList<b_2>()

        /** setProductList */
        fun b(productList: List<b_2>): Builder = apply {
            builder.setProductList(productList.map { it.product })
            this.productList = productList
        }

        /** build */
        fun a(): i_2 = i_2(builder.build(), productList)
    }

    class b_2(val product: QueryProductDetailsParams.Product, val productId: String, val productType: String) {
        class Builder {
            private val builder = QueryProductDetailsParams.Product.newBuilder()
            private var productId = ""
            private var productType = ""

            /** setProductId */
            fun b(productId: String): Builder = apply { builder.setProductId(productId); this.productId = productId }

            /** setProductType */
            fun c(productType: String): Builder = apply { builder.setProductType(productType); this.productType = productType }

            /** build */
            fun a(): b_2 = b_2(builder.build(), productId, productType)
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
