/*
 * Wraps a Play Billing client for one Activity. It connects on demand, queries product details and
 * owned purchases, acknowledges or consumes purchases, launches the purchase flow and shows in-app
 * messages. Queries and purchaseFlow first check isReady() and isConnected, and they suspend on
 * awaitStartConnection() to reconnect when either fails, so callers need no separate connect step.
 * Callback APIs are turned into suspend functions with suspendCancellableCoroutine, and every
 * resume is guarded by isActive. A purchase started by purchaseFlow is parked in purchaseListener
 * until the client's purchases listener, the onResume timeout or a launch error answers it, and
 * unmatched purchase updates go to iapUpdatedListener.
 */
package com.galvivo.iapv4.market.google

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStandIn
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParamsStandIn
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryProductDetailsParamsStandIn
import com.android.billingclient.api.QueryPurchasesParams
import com.galvivo.logger.LoggerImpl
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * activity is used to build the billing client and to host in-app messages. iapUpdatedListener is
 * called when purchases or subscription status change outside a matching pending purchase flow.
 */
class PlayStoreHelper(
    private val activity: Activity,
    private val iapUpdatedListener: () -> Unit
) {
    /**
     * Holds what the purchases listener needs to tie an incoming purchase to the flow that
     * purchaseFlow launched: the product and account id to compare, and the callback to answer.
     */
    private class PurchaseFlowListener(
        val productDetail: ProductDetails,
        val obfuscatedAccountId: String?,
        val outerListener: (BillingResult, Purchase?) -> Unit
    )

    /**
     * Set by onPause and cleared by onResume. onResumeTimeout fails a pending purchase only if
     * this is false at the moment the delay expires.
     */
    private var isPause: Boolean = false
    /**
     * Becomes true only after onBillingSetupFinished reports code 0, and is reset on disconnect,
     * setup failure or exception. It is checked together with isReady() before each query.
     */
    private var isConnected = false
    /**
     * The SupervisorJob is shared by every CoroutineScope(ioDispatcher) built here, so a failure
     * in one launched coroutine does not cancel the others.
     */
    private val ioDispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
    private val mainDispatcher = Dispatchers.Main
    /**
     * Holds at most one pending purchase flow. It is set only after launchBillingFlow returns code
     * 0 and is cleared once that flow is answered. A second successful purchaseFlow replaces the
     * first.
     */
    private var purchaseListener: PurchaseFlowListener? = null
    /**
     * The cached client. getBillingClient rebuilds it lazily, and it is set to null on disconnect,
     * on failed setup, on exception and in onDestroy.
     */
    private var billingClient: BillingClientStandIn? = null

    /**
     * Drops the cached client when getConnectionState() is CLOSED or DISCONNECTED and builds a new
     * one. Callers then check isReady() and isConnected and reconnect when either fails.
     */
    private fun getBillingClient(): BillingClientStandIn {
        // The state is null when no client exists yet, and that case falls through to building
        // one.
        val connectionState = billingClient?.getConnectionState()
        if (connectionState == BillingClient.ConnectionState.CLOSED
            || connectionState == BillingClient.ConnectionState.DISCONNECTED
        ) {
            billingClient = null
        }
        // Returning the cached client keeps one shared client and its single purchases listener
        // for as long as the client is not closed or disconnected.
        billingClient?.let { return it }
        // Enables pending one-time purchases. The listener set below receives every purchase
        // update of this client, whether it comes from purchaseFlow or from elsewhere.
        val client = BillingClientStandIn.newBuilder(activity)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .setListener { billingResult, purchaseList ->
                CoroutineScope(ioDispatcher).launch {
                    LoggerImpl.i("[HiveIAP] PlayStoreHelper billingResult: ${billingResult.responseCode} (${billingResult.debugMessage})")
                    // Copies the field into a local so the smart cast holds, and so clearing the
                    // field below does not affect this pass.
                    val purchaseListener = purchaseListener
                    if (purchaseListener != null) {
                        withContext(mainDispatcher) {
                            val obfuscatedAccountId = purchaseListener.obfuscatedAccountId
                            // With code 0 and a non-null list, the pending flow is finished only
                            // by a purchase whose first product id and account id both equal the
                            // flow's. For example, a flow for product A with account id X matches
                            // a purchase of A under X, but not a purchase of A under another id or
                            // with no id.
                            if (billingResult.responseCode == 0 && purchaseList != null) {
                                purchaseList.forEach { purchase ->
                                    LoggerImpl.dL("[HiveIAP] PlayStoreHelper Billing State Updated $purchase")
                                    LoggerImpl.dR("[HiveIAP] PlayStoreHelper Billing State Updated ")

                                    if (purchaseListener.productDetail.productId == purchase.products.first()
                                        && obfuscatedAccountId == purchase.accountIdentifiers?.obfuscatedAccountId
                                    ) {
                                        // Answers the flow and clears it so it is reported once.
                                        // return@withContext skips the iapUpdatedListener call
                                        // below.
                                        purchaseListener.outerListener(billingResult, purchaseList.first())
                                        this@PlayStoreHelper.purchaseListener = null
                                        return@withContext
                                    }
                                }

                                // No purchase matched, so the pending flow stays set, and the
                                // update is passed on as an outside change.
                                LoggerImpl.iL("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated : $purchaseList \nbut now Purchasing!")
                                LoggerImpl.iR("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated \nbut now Purchasing!")
                                iapUpdatedListener()
                            } else {
                                // Any non-zero code, or code 0 with a null list, ends the pending
                                // flow with a null purchase.
                                purchaseListener.outerListener(billingResult, null)
                                this@PlayStoreHelper.purchaseListener = null
                            }
                        }
                    } else {
                        // With no pending flow, purchases are only logged. iapUpdatedListener is
                        // called whatever the code or list, including on errors and empty lists.
                        if (billingResult.responseCode == 0 && !purchaseList.isNullOrEmpty()) {
                            purchaseList.forEach { purchase ->
                                LoggerImpl.iL("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated : $purchase")
                                LoggerImpl.iR("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated")
                            }
                        }
                        withContext(mainDispatcher) {
                            iapUpdatedListener()
                        }
                    }
                }
            }
            .build()
        billingClient = client
        return client
    }

    /**
     * Suspends until the connection attempt ends and returns true only when setup finished with
     * code 0. startConnection runs on the main dispatcher. Every failure path ends the client,
     * drops it and resets isConnected, so the next call builds a fresh one.
     */
    suspend fun awaitStartConnection(): Boolean {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitStartConnection")
        return suspendCancellableCoroutine { continuation ->
            CoroutineScope(mainDispatcher).launch {
                try {
                    getBillingClient().startConnection(object : BillingClientStateListener {
                        // This can also fire after a setup that succeeded. In that case the
                        // continuation has already resumed, so only the state is cleared.
                        override fun onBillingServiceDisconnected() {
                            LoggerImpl.w("[HiveIAP] PlayStoreHelper onBillingServiceDisconnected")
                            isConnected = false
                            billingClient?.endConnection()
                            billingClient = null
                            if (continuation.isActive) {
                                continuation.resume(value = false)
                            }
                        }

                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            LoggerImpl.d("[HiveIAP] PlayStoreHelper setup Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                            if (billingResult.responseCode == 0) {
                                // Feature support is only logged. The returned result does not
                                // depend on it.
                                LoggerImpl.d(
                                    "[HiveIAP] PlayStoreHelper isSupported?\n" +
                                            "    PRODUCT_DETAILS : ${
                                                getBillingClient().isFeatureSupported(
                                                    BillingClient.FeatureType.PRODUCT_DETAILS
                                                ).responseCode == 0
                                            }\n" +
                                            "    SUBSCRIPTIONS : ${
                                                getBillingClient().isFeatureSupported(
                                                    BillingClient.FeatureType.SUBSCRIPTIONS
                                                ).responseCode == 0
                                            }\n" +
                                            "    SUBSCRIPTIONS_UPDATE : ${
                                                getBillingClient().isFeatureSupported(
                                                    BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE
                                                ).responseCode == 0
                                            }\n" +
                                            "    PRICE_CHANGE_CONFIRMATION : ${
                                                getBillingClient().isFeatureSupported(
                                                    BillingClient.FeatureType.PRICE_CHANGE_CONFIRMATION
                                                ).responseCode == 0
                                            }\n" +
                                            "    IN_APP_MESSAGING : ${
                                                getBillingClient().isFeatureSupported(
                                                    BillingClient.FeatureType.IN_APP_MESSAGING
                                                ).responseCode == 0
                                            }\n"
                                )
                                isConnected = true
                                if (continuation.isActive) {
                                    continuation.resume(value = true)
                                }
                            } else {
                                LoggerImpl.e("[HiveIAP] PlayStoreHelper connecting failed")
                                isConnected = false
                                billingClient?.endConnection()
                                billingClient = null
                                if (continuation.isActive) {
                                    continuation.resume(value = false)
                                }
                            }
                        }
                    })
                } catch (e: Throwable) {
                    // An exception from building or starting the client counts as a failed
                    // connection and returns false.
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper connecting exception : $e")
                    isConnected = false
                    billingClient?.endConnection()
                    billingClient = null
                    if (continuation.isActive) {
                        continuation.resume(value = false)
                    }
                }
            }
        }
    }

    /**
     * Ends and drops the client on the main dispatcher. A later call to any method builds and
     * connects a new client through getBillingClient.
     */
    fun onDestroy() {
        CoroutineScope(mainDispatcher).launch {
            billingClient?.endConnection()
            billingClient = null
        }
    }

    /**
     * Runs 5000 ms after onResume. If the activity has not paused again and a flow is still
     * pending, it answers that flow with code 6 and a null purchase, then clears it. A result that
     * arrived within the delay has already cleared purchaseListener, which makes this a no-op.
     */
    private fun onResumeTimeout() {
        if (!isPause) {
            purchaseListener?.let { purchaseListener ->
                val billingResult = BillingResult.newBuilder()
                    .setResponseCode(6)
                    .setDebugMessage("PlayStoreHelper onResume purchase failed, timeout")
                    .build()
                LoggerImpl.w("[HiveIAP] PlayStoreHelper onResume purchase failed, timeout")
                purchaseListener.outerListener(billingResult, null)
                this.purchaseListener = null
            }
        }
    }

    /**
     * The timeout is scheduled only when a flow is pending at resume time. Each resume with a
     * pending flow posts its own check.
     */
    fun onResume() {
        isPause = false
        if (purchaseListener != null) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(
                { onResumeTimeout() },
                5000
            )
        }
    }

    /**
     * Marks the activity as paused, so a timeout that fires while it is in the background does
     * nothing.
     */
    fun onPause() {
        isPause = true
    }

    /**
     * Reconnects if needed, builds one Product entry per id with the given type, and returns the
     * details list on code 0. It returns null on a failed reconnect, a non-zero code or an
     * exception. An empty productList produces a query with an empty product list.
     */
    private suspend fun queryProductDetailsAsync(
        productList: ArrayList<String>,
        productType: String
    ): List<ProductDetails>? {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper queryProductDetailsAsync ProductType: ($productType)")
        if (!getBillingClient().isReady() || !isConnected) {
            if (!awaitStartConnection()) {
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryProductDetailsAsync reconnect failed")
                return null
            }
        }

        val productListBuilder = ArrayList<QueryProductDetailsParamsStandIn.Product>()

        productList.forEach { item ->
            productListBuilder.add(
                QueryProductDetailsParamsStandIn.Product.newBuilder()
                    .setProductId(item)
                    .setProductType(productType)
                    .build()
            )
        }

        val queryProductDetailsParams: QueryProductDetailsParamsStandIn = QueryProductDetailsParamsStandIn.newBuilder()
            .setProductList(productListBuilder)
            .build()

        // The try covers only the call that registers the listener. The listener's callback
        // resumes with the list or with null.
        return suspendCancellableCoroutine { continuation ->
            try {
                getBillingClient().queryProductDetailsAsync(queryProductDetailsParams,
                    object : ProductDetailsResponseListener {
                        override fun onProductDetailsResponse(
                            billingResult: BillingResult,
                            productDetailsList: MutableList<ProductDetails>
                        ) {
                            LoggerImpl.d("[HiveIAP] PlayStoreHelper queryProductDetailsAsync Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                            if (billingResult.responseCode == 0) {
                                if (continuation.isActive)
                                    continuation.resume(productDetailsList)
                            } else {
                                if (continuation.isActive)
                                    continuation.resume(null)
                            }
                        }
                    }
                )
            } catch (e: Throwable) {
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryProductDetailsAsync exception: $e")
                if (continuation.isActive)
                    continuation.resume(null)
            }
        }
    }

    /**
     * Queries details with the product type "subs".
     */
    suspend fun awaitQuerySubsProductDetails(
        productList: ArrayList<String>
    ): List<ProductDetails>? {
        return queryProductDetailsAsync(productList, "subs")
    }

    /**
     * Queries details with the product type "inapp".
     */
    suspend fun awaitQueryConsumableProductDetails(
        productList: ArrayList<String>
    ): List<ProductDetails>? {
        return queryProductDetailsAsync(productList, "inapp")
    }

    /**
     * Returns the first owned purchase of the given type whose first product id equals productId.
     * It returns null when reconnect fails, the query fails, nothing matches or the query throws.
     * The work runs in an IO coroutine that resumes the outer continuation.
     */
    private suspend fun awaitFindPurchase(productId: String, productType: String): Purchase? {
        LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase: $productId")
        return suspendCancellableCoroutine { continuation ->
            CoroutineScope(ioDispatcher).launch {
                if (!getBillingClient().isReady() || !isConnected) {
                    if (!awaitStartConnection()) {
                        LoggerImpl.e("[HiveIAP] PlayStoreHelper findPurchase reconnect failed")
                        if (continuation.isActive)
                            continuation.resume(value = null)
                        return@launch
                    }
                }
                try {
                    val (billingResult, purchaseList) = queryPurchasesAsync(productType)
                    if (purchaseList != null) {
                        // Only products[0] is compared, so a purchase that lists productId in a
                        // later position is not found.
                        val purchase = purchaseList.find { purchase ->
                            purchase?.products?.get(0) == productId
                        }
                        if (purchase != null) {
                            LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase find on queryPurchasesAsync: $productId")
                            if (continuation.isActive)
                                continuation.resume(value = purchase)
                            return@launch
                        }
                    }
                    // no owned purchase matches the product id
                    if (continuation.isActive)
                        continuation.resume(value = null)
                } catch (e: Throwable) {
                    LoggerImpl.w("[HiveIAP] PlayStoreHelper awaitFindPurchase queryPurchasesAsync exception: $e")
                    if (continuation.isActive)
                        continuation.resume(value = null)
                }
            }
        }
    }

    /**
     * Finds the owned "subs" purchase for productId and acknowledges it by its purchase token. It
     * returns the library's result together with that purchase. When no purchase is found, it
     * returns a locally built code 8 result with a null purchase and makes no call.
     */
    suspend fun awaitAcknowledgePurchase(productId: String): Pair<BillingResult, Purchase?> {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitAcknowledgePurchase: $productId")
        return suspendCancellableCoroutine { continuation ->
            CoroutineScope(ioDispatcher).launch {
                awaitFindPurchase(productId, "subs")?.let { purchase ->
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    // awaitFindPurchase has already reconnected when needed, so the client is not
                    // checked again here.
                    getBillingClient().acknowledgePurchase(acknowledgePurchaseParams,
                        object : AcknowledgePurchaseResponseListener {
                            override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                                LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitAcknowledgePurchase Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                                if (continuation.isActive)
                                    continuation.resume(Pair(billingResult, purchase))
                            }
                        }
                    )
                } ?: run {
                    val billingResult = BillingResult.newBuilder()
                        .setResponseCode(8)
                        .setDebugMessage("PlayStoreHelper awaitAcknowledgePurchase item not owned: $productId")
                        .build()
                    if (continuation.isActive)
                        continuation.resume(Pair(billingResult, null))
                }
            }
        }
    }

    /**
     * Works like awaitAcknowledgePurchase, but finds an "inapp" purchase and consumes it by its
     * token. The Pair carries the purchase found, not the token that the callback returns.
     */
    suspend fun awaitConsumePurchase(productId: String): Pair<BillingResult, Purchase?> {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitConsumePurchase: $productId")
        return suspendCancellableCoroutine { continuation ->
            CoroutineScope(ioDispatcher).launch {
                awaitFindPurchase(productId, "inapp")?.let { purchase ->
                    val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    getBillingClient().consumeAsync(consumeParams,
                        object : ConsumeResponseListener {
                            override fun onConsumeResponse(
                                billingResult: BillingResult,
                                purchaseToken: String
                            ) {
                                LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitConsumePurchase Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                                if (continuation.isActive)
                                    continuation.resume(Pair(billingResult, purchase))
                            }
                        }
                    )
                } ?: run {
                    val billingResult = BillingResult.newBuilder()
                        .setResponseCode(8)
                        .setDebugMessage("PlayStoreHelper awaitConsumePurchase item not owned: $productId")
                        .build()
                    if (continuation.isActive)
                        continuation.resume(Pair(billingResult, null))
                }
            }
        }
    }

    /**
     * Returns the owned purchases of productType with code 0, the library's result with a null
     * list for any other code, or a locally built code 2 result when reconnect fails. An exception
     * from the client call goes to the caller, and awaitFindPurchase catches it.
     */
    suspend fun queryPurchasesAsync(productType: String): Pair<BillingResult, List<Purchase>?> {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper queryPurchasesAsync")
        if (!getBillingClient().isReady() || !isConnected) {
            if (!awaitStartConnection()) {
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryPurchasesAsync reconnect failed")
                val billingResult = BillingResult.newBuilder()
                    .setResponseCode(2)
                    .setDebugMessage("PlayStoreHelper queryPurchasesAsync reconnect failed")
                    .build()
                return Pair(billingResult, null)
            }
        }
        return suspendCancellableCoroutine { continuation ->
            getBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                object : PurchasesResponseListener {
                    override fun onQueryPurchasesResponse(
                        billingResult: BillingResult,
                        purchasesList: MutableList<Purchase>
                    ) {
                        LoggerImpl.d("HiveIAP] PlayStoreHelper queryPurchasesAsync Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                        if (billingResult.responseCode == 0) {
                            if (continuation.isActive)
                                continuation.resume(Pair(billingResult, purchasesList))
                        } else {
                            if (continuation.isActive)
                                continuation.resume(Pair(billingResult, null))
                        }
                    }

                }
            )
        }
    }

    /**
     * Reconnects if needed, builds the flow params on the IO dispatcher and launches the flow on
     * the main dispatcher, hosted by the activity argument. listener is answered at once on a
     * failed reconnect (code 2), a non-zero launch result or a launch exception (code 3).
     * Otherwise listener is stored as the pending flow and answered later by the purchases
     * listener or the onResume timeout.
     */
    fun purchaseFlow(
        activity: Activity,
        productDetails: ProductDetails,
        offerToken: String?,
        oldPurchase: Purchase?,
        obfuscatedAccountId: String?,
        listener: (BillingResult, Purchase?) -> Unit
    ) {
        LoggerImpl.iL(
            "[HiveIAP] PlayStoreHelper purchaseFlow: $productDetails\n" +
                    "    offerToken: $offerToken\n" +
                    "    oldPurchase: $oldPurchase"
        )
        LoggerImpl.iR("[HiveIAP] PlayStoreHelper purchaseFlow")
        // purchaseFlow returns before the flow is launched. A failed reconnect calls listener from
        // this IO coroutine, not from the main thread.
        CoroutineScope(ioDispatcher).launch {
            if (!getBillingClient().isReady() || !isConnected) {
                if (!awaitStartConnection()) {
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper purchaseFlow reconnect failed")
                    val billingResult = BillingResult.newBuilder()
                        .setResponseCode(2)
                        .setDebugMessage("PlayStoreHelper purchaseFlow reconnect failed")
                        .build()
                    listener(billingResult, null)
                    return@launch
                }
            }

            // For example, a "subs" product with offerToken null and offers [o1, o2] launches with
            // o1's token. An "inapp" product never gets an offer token.
            val flowParamsBuilder =
                BillingFlowParamsStandIn.newBuilder()
                var realOfferToken: String? = offerToken
                val productDetailsParamsList =
                    BillingFlowParamsStandIn.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .also {
                            // For "subs" products, a null or blank offerToken becomes the first
                            // offer's offerToken, or "" when there is none.
                            // flowParamsBuilder.setIsOfferPersonalized(true) is set only for "subs".
                            if (productDetails.productType == "subs") {
                                if (offerToken.isNullOrBlank()) {
                                    realOfferToken = productDetails.subscriptionOfferDetails?.let { offers ->
                                        offers[0].offerToken
                                    } ?: ""
                                }
                                it.setOfferToken(realOfferToken!!)
                                flowParamsBuilder.setIsOfferPersonalized(true)
                            }
                        }
                        .build()

                // Each flow always carries exactly one product.
                flowParamsBuilder.setProductDetailsParamsList(listOf(productDetailsParamsList))

                // A throw here is outside the try below, so it reaches no listener.
                oldPurchase?.let { oldPurchase ->
                    val updateParams = BillingFlowParamsStandIn.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldPurchase.purchaseToken)
                        .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
                        .build()
                    // With oldPurchase given, the flow replaces that subscription's token using
                    // the WITH_TIME_PRORATION mode.
                    flowParamsBuilder.setSubscriptionUpdateParams(updateParams)
                }

                // The account id is set only when given. The purchases listener later compares it
                // with the incoming purchase's account identifiers, where null matches null.
                obfuscatedAccountId?.let { obfuscatedAccountId ->
                    flowParamsBuilder.setObfuscatedAccountId(obfuscatedAccountId)
                }

                val flowParams = flowParamsBuilder.build()

                // Launch the billing flow
                withContext(mainDispatcher) {
                    // The launch runs on the main dispatcher, and its catch turns any throw into a
                    // code 3 answer.
                    try {
                        val result =
                            getBillingClient().launchBillingFlow(activity, flowParams)
                        LoggerImpl.d("HiveIAP] PlayStoreHelper purchaseFlow launchBillingFlow Result: ${result.responseCode} (${result.debugMessage})")
                        if (result.responseCode != 0) {
                            listener(result, null)
                        } else {
                            // The flow is stored only after a code 0 launch. From then on, only
                            // the purchases listener, onResumeTimeout or a later successful
                            // purchaseFlow changes this field.
                            purchaseListener =
                                PurchaseFlowListener(productDetails, obfuscatedAccountId, listener)
                        }
                    } catch (e: Throwable) {
                        LoggerImpl.e("[HiveIAP] PlayStoreHelper purchaseFlow launchBillingFlow exception: $e")
                        val billingResult = BillingResult.newBuilder()
                            .setResponseCode(3)
                            .setDebugMessage("PlayStoreHelper purchaseFlow launchBillingFlow exception")
                            .build()
                        listener(billingResult, null)
                    }
                }
            }
        }

    /**
     * Shows in-app messages of one category on the main dispatcher. categoryId is passed through
     * unchanged, and only its log name is mapped: 2 and 3 have names, and other values print as
     * the number. listener gets the callback's result code, and it also gets -2, -1 or -99 when
     * the call's immediate return code is not 0.
     */
    fun showInAppMessages(categoryId: Int, listener: ((resultCode: Int) -> Unit)? = null) {
        val categoryName = when (categoryId) {
            2 -> "TRANSACTIONAL"
            3 -> "PROMOTIONAL"
            else -> categoryId.toString()
        }
        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages($categoryName)")
        CoroutineScope(mainDispatcher).launch {
            val inAppMessageParams = InAppMessageParams.newBuilder()
                .addInAppMessageCategoryToShow(
                    categoryId
                )
                .build()
            // Callback code 1 also calls iapUpdatedListener, so subscription status changes reach
            // the same path as purchase updates.
            getBillingClient().showInAppMessages(activity, inAppMessageParams) { inAppMessageResult: InAppMessageResult ->
                when (inAppMessageResult.responseCode) {
                    0 -> {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages NO_ACTION_NEEDED")
                    }

                    1 -> {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages SUBSCRIPTION_STATUS_UPDATED")
                        iapUpdatedListener()
                    }

                    2 -> {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages NAVIGATE_TO_DEV_APP_STORE")
                    }

                    else -> {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages ${inAppMessageResult.responseCode}")
                    }
                }
                // Called for every callback code, including 0 and unknown codes.
                listener?.let { it(inAppMessageResult.responseCode) }
            }.let { response: BillingResult ->
                when (response.responseCode) {
                    // Code 0 from the immediate return passes nothing to the listener. Its answer
                    // comes only through the callback above.
                    0 -> {
                    }

                    -2 -> {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages FEATURE_NOT_SUPPORTED")
                        listener?.let { it(-2) }
                    }

                    -1 -> {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages SERVICE_DISCONNECTED")
                        listener?.let { it(-1) }
                    }

                    else -> {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages BillingResponseCode Error(${response.responseCode})")
                        // Any other error code reaches the listener as -99, so its exact value
                        // appears only in the log.
                        listener?.let { it(-99) }
                    }
                }
            }
        }
    }
}
