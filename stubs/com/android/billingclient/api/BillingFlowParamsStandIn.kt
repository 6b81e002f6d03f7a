// Stand-in for billing 7.1.1's BillingFlowParams (with its ProductDetailsParams
// and SubscriptionUpdateParams): thin wrappers over the served classes under their member names, keeping
// the products of the flow (for PlainStore).
package com.android.billingclient.api

class BillingFlowParamsStandIn(val params: BillingFlowParams, val productDetailsList: List<ProductDetails>) {
    class Builder {
        private val builder = BillingFlowParams.newBuilder()
        private var productDetailsList = emptyList<ProductDetails>()

        fun setIsOfferPersonalized(isOfferPersonalized: Boolean): Builder = apply { builder.setIsOfferPersonalized(isOfferPersonalized) }

        fun setObfuscatedAccountId(obfuscatedAccountId: String): Builder = apply { builder.setObfuscatedAccountId(obfuscatedAccountId) }

        fun setProductDetailsParamsList(productDetailsParamsList: List<ProductDetailsParams>): Builder = apply {
            builder.setProductDetailsParamsList(productDetailsParamsList.map { it.params })
            productDetailsList = productDetailsParamsList.map { it.productDetails }
        }

        fun setSubscriptionUpdateParams(subscriptionUpdateParams: SubscriptionUpdateParams): Builder =
            apply { builder.setSubscriptionUpdateParams(subscriptionUpdateParams.params) }

        fun build(): BillingFlowParamsStandIn = BillingFlowParamsStandIn(builder.build(), productDetailsList)
    }

    class ProductDetailsParams(val params: BillingFlowParams.ProductDetailsParams, val productDetails: ProductDetails) {
        class Builder {
            private val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
            private var productDetails: ProductDetails? = null

            fun setOfferToken(offerToken: String): Builder = apply { builder.setOfferToken(offerToken) }

            fun setProductDetails(productDetails: ProductDetails): Builder =
                apply { builder.setProductDetails(productDetails); this.productDetails = productDetails }

            fun build(): ProductDetailsParams = builder.build().let { ProductDetailsParams(it, productDetails!!) }
        }

        companion object {
            fun newBuilder(): Builder = Builder()
        }
    }

    class SubscriptionUpdateParams(val params: BillingFlowParams.SubscriptionUpdateParams) {
        class Builder {
            private val builder = BillingFlowParams.SubscriptionUpdateParams.newBuilder()

            fun setOldPurchaseToken(oldPurchaseToken: String): Builder = apply { builder.setOldPurchaseToken(oldPurchaseToken) }

            fun setSubscriptionReplacementMode(replacementMode: Int): Builder = apply { builder.setSubscriptionReplacementMode(replacementMode) }

            fun build(): SubscriptionUpdateParams = SubscriptionUpdateParams(builder.build())
        }

        companion object {
            fun newBuilder(): Builder = Builder()
        }
    }

    companion object {
        fun newBuilder(): Builder = Builder()
    }
}
