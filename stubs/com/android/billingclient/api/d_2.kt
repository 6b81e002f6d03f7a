// Stand-in for the scrambled name of billing 7.1.1's BillingFlowParams (with its ProductDetailsParams
// as d_2.b_2 and SubscriptionUpdateParams as d_2.c_2): thin wrappers over the served classes, keeping the
// products of the flow (for PlainStore).
package com.android.billingclient.api

class d_2(val params: BillingFlowParams, val productDetailsList: List<ProductDetails>) {
    class Builder {
        private val builder = BillingFlowParams.newBuilder()
        private var productDetailsList = emptyList<ProductDetails>()

        /** setIsOfferPersonalized */
        fun b(isOfferPersonalized: Boolean): Builder = apply { builder.setIsOfferPersonalized(isOfferPersonalized) }

        /** setObfuscatedAccountId */
        fun c(obfuscatedAccountId: String): Builder = apply { builder.setObfuscatedAccountId(obfuscatedAccountId) }

        /** setProductDetailsParamsList */
        fun d(productDetailsParamsList: List<b_2>): Builder = apply {
            builder.setProductDetailsParamsList(productDetailsParamsList.map { it.params })
            productDetailsList = productDetailsParamsList.map { it.productDetails }
        }

        /** setSubscriptionUpdateParams */
        fun e(subscriptionUpdateParams: c_2): Builder =
            apply { builder.setSubscriptionUpdateParams(subscriptionUpdateParams.params) }

        /** build */
        fun a(): d_2 = d_2(builder.build(), productDetailsList)
    }

    class b_2(val params: BillingFlowParams.ProductDetailsParams, val productDetails: ProductDetails) {
        class Builder {
            private val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
            private var productDetails: ProductDetails? = null

            /** setOfferToken */
            fun b(offerToken: String): Builder = apply { builder.setOfferToken(offerToken) }

            /** setProductDetails */
            fun c(productDetails: ProductDetails): Builder =
                apply { builder.setProductDetails(productDetails); this.productDetails = productDetails }

            /** build */
            fun a(): b_2 = builder.build().let { b_2(it, productDetails!!) }
        }

        companion object {
            /** newBuilder */
            fun a(): Builder = Builder()
        }
    }

    class c_2(val params: BillingFlowParams.SubscriptionUpdateParams) {
        class Builder {
            private val builder = BillingFlowParams.SubscriptionUpdateParams.newBuilder()

            /** setOldPurchaseToken */
            fun b(oldPurchaseToken: String): Builder = apply { builder.setOldPurchaseToken(oldPurchaseToken) }

            /** setSubscriptionReplacementMode */
            fun d(replacementMode: Int): Builder = apply { builder.setSubscriptionReplacementMode(replacementMode) }

            /** build */
            fun a(): c_2 = c_2(builder.build())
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
