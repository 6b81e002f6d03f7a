// Stand-in for billing 7.1.1's QueryProductDetailsParams (and its Product): thin
// wrappers over the served classes under their member names, keeping the products asked for (for PlainStore).
package com.android.billingclient.api

class QueryProductDetailsParamsStandIn(val params: QueryProductDetailsParams, val productList: List<Product>) {
    class Builder {
        private val builder = QueryProductDetailsParams.newBuilder()
        private var productList = emptyList<Product>()

        fun setProductList(productList: List<Product>): Builder = apply {
            builder.setProductList(productList.map { it.product })
            this.productList = productList
        }

        fun build(): QueryProductDetailsParamsStandIn = QueryProductDetailsParamsStandIn(builder.build(), productList)
    }

    class Product(val product: QueryProductDetailsParams.Product, val productId: String, val productType: String) {
        class Builder {
            private val builder = QueryProductDetailsParams.Product.newBuilder()
            private var productId = ""
            private var productType = ""

            fun setProductId(productId: String): Builder = apply { builder.setProductId(productId); this.productId = productId }

            fun setProductType(productType: String): Builder = apply { builder.setProductType(productType); this.productType = productType }

            fun build(): Product = Product(builder.build(), productId, productType)
        }

        companion object {
            fun newBuilder(): Builder = Builder()
        }
    }

    companion object {
        fun newBuilder(): Builder = Builder()
    }
}
