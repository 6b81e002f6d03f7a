// Stand-in for the Play Store's billing service where none can be bound (no Play Store, as under
// Robolectric): a plain store that keeps products with their prices and takes no payment. A purchase
// flow ends unpaid (the buyer leaves it, USER_CANCELED), so nothing is ever owned. Tests may change
// the products it keeps.
package com.android.billingclient.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

object PlainStore {
    /** Products on sale by product id, in the billing service's ProductDetails form. */
    val products = ConcurrentHashMap<String, JSONObject>()

    init {
        add("com.veldevik.gem_100", BillingClient.ProductType.INAPP, "100 Gems", "A pouch of 100 gems", 1_200_000_000, "KRW", "₩1,200")
        add("com.veldevik.pass_monthly", BillingClient.ProductType.SUBS, "Monthly Pass", "Daily rewards for a month", 9_900_000_000, "KRW", "₩9,900")
    }

    /** Puts a product on sale: an "inapp" one at a one-time price, a "subs" one billed monthly. */
    fun add(productId: String, type: String, title: String, description: String, priceMicros: Long, currency: String, formattedPrice: String) {
        val price = JSONObject().put("priceAmountMicros", priceMicros).put("priceCurrencyCode", currency).put("formattedPrice", formattedPrice)
        val details = JSONObject().put("productId", productId).put("type", type).put("title", title)
            .put("name", title).put("description", description)
        if (type == BillingClient.ProductType.SUBS) {
            val phase = price.put("billingPeriod", "P1M").put("recurrenceMode", 1)
            details.put("subscriptionOfferDetails", JSONArray().put(
                JSONObject().put("basePlanId", "monthly").put("offerIdToken", "$productId:monthly").put("pricingPhases", JSONArray().put(phase))
            ))
        } else {
            details.put("oneTimePurchaseOfferDetails", price.put("offerIdToken", productId))
        }
        products[productId] = details
    }

    private fun result(code: Int, message: String = ""): BillingResult =
        BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    /** One client's connection to the store; purchase updates go to purchasesUpdated on the main thread. */
    internal class Client(private val purchasesUpdated: ((BillingResult, MutableList<Purchase>?) -> Unit)?) : BillingClientStandIn() {
        private var state = BillingClient.ConnectionState.DISCONNECTED

        override fun getConnectionState(): Int = state

        override fun endConnection() {
            state = BillingClient.ConnectionState.CLOSED
        }

        override fun isReady(): Boolean = state == BillingClient.ConnectionState.CONNECTED

        override fun isFeatureSupported(feature: String): BillingResult = result(BillingClient.BillingResponseCode.OK)

        override fun startConnection(listener: BillingClientStateListener) {
            state = BillingClient.ConnectionState.CONNECTED
            listener.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK))
        }

        override fun queryProductDetailsAsync(params: QueryProductDetailsParamsStandIn, listener: ProductDetailsResponseListener) {
            if (!isReady()) return listener.onProductDetailsResponse(result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED), mutableListOf())
            val found = params.productList.mapNotNull { asked ->
                products[asked.productId]?.takeIf { it.optString("type") == asked.productType }?.let { ProductDetails(it.toString()) }
            }
            listener.onProductDetailsResponse(result(BillingClient.BillingResponseCode.OK), found.toMutableList())
        }

        /** Nothing is owned, so there is nothing to acknowledge. */
        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
            listener.onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED))

        /** Nothing is owned, so there is nothing to consume. */
        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) =
            listener.onConsumeResponse(result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED), "")

        /** No purchase is ever paid for, so none is owned. */
        override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
            if (!isReady()) listener.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED), mutableListOf())
            else listener.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), mutableListOf())

        override fun launchBillingFlow(activity: Activity, params: BillingFlowParamsStandIn): BillingResult {
            if (!isReady()) return result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            if (params.productDetailsList.any { !products.containsKey(it.productId) }) {
                return result(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
            }
            Handler(Looper.getMainLooper()).post {
                purchasesUpdated?.invoke(result(BillingClient.BillingResponseCode.USER_CANCELED, "not paid"), null)
            }
            return result(BillingClient.BillingResponseCode.OK)
        }

        override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: (InAppMessageResult) -> Unit): BillingResult {
            if (!isReady()) return result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            listener(InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null))
            return result(BillingClient.BillingResponseCode.OK)
        }
    }
}
