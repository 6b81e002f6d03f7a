package com.galvivo.iapv4.market.google

import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.ProductDetails
import com.galvivo.iapv4.MarketProduct
import org.json.JSONObject

/**
 * One product as the Play store describes it. The price is the one-time offer's for in-app
 * products and, for subscriptions, the last (recurring) pricing phase of the first offer.
 */
internal class PlayStoreProduct(private val productDetails: ProductDetails) : MarketProduct() {
    /** The store's own formatted price, such as "₩1,200". */
    val marketDisplayPrice: String

    init {
        marketPid = productDetails.productId
        marketTitle = productDetails.title
        marketDescription = productDetails.description
        val (micros, currency, formatted) = if (productDetails.productType == ProductType.INAPP) {
            productDetails.oneTimePurchaseOfferDetails?.let { Triple(it.priceAmountMicros, it.priceCurrencyCode, it.formattedPrice) }
        } else {
            productDetails.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()
                ?.let { Triple(it.priceAmountMicros, it.priceCurrencyCode, it.formattedPrice) }
        } ?: Triple(0L, "", "")
        marketPrice = micros / 1_000_000.0
        marketCurrency = currency
        marketDisplayPrice = formatted
    }

    fun getProductDetails(): ProductDetails? = productDetails

    /** BillingClient.ProductType: "inapp" or "subs". */
    fun getType(): String = productDetails.productType

    override fun toJSONObject(): JSONObject = JSONObject()
        .put("market_pid", marketPid)
        .put("product_type", getType())
        .put("price", marketPrice)
        .put("currency", marketCurrency)
        .put("display_price", marketDisplayPrice)
        .put("title", marketTitle)
        .put("description", marketDescription)

    override fun toString(): String = "[PlayStoreProduct] ${toJSONObject()}"
}
