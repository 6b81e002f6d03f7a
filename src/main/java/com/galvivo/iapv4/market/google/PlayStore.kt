/*
 * Adapts the Google Play Billing client to the IAPV4 market interface through one shared object.
 * marketConnect connects and queries product details for the configured one-time and subscription
 * ids, and caches the products that have offers in playStoreProducts. getProductInfo, purchase,
 * transactionFinish and restore all read that cache. A purchase hands control to the helper's
 * purchase flow, which calls finishPurchase; finishPurchase maps the billing result to a ResultAPI
 * and receipt and clears the busy flags. isPurchasing and isRestoring work as a guard, so
 * purchase, purchaseSubscription and restore each refuse to start while either flag is set.
 */
package com.galvivo.iapv4.market.google

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object PlayStore : BaseMarketAPI() {
    /**
     * Every coroutine launched here runs on IO under this one SupervisorJob, so a failure in one
     * launch does not cancel the others. Each launch also installs a CoroutineExceptionHandler
     * that only logs what escapes.
     */
    private val ioDispatcher = Dispatchers.IO + SupervisorJob()
    private val mainDispatcher = Dispatchers.Main
    /**
     * Built on first access, with the activity HiveActivity reports at that moment. It is never
     * rebuilt in this object, not even after onDestroy.
     */
    private val playStoreHelper: PlayStoreHelper by lazy {
        PlayStoreHelper(HiveActivity.getRecentActivity(), interworkIapUpdatedListener)
    }

    /**
     * Holds product details keyed by product id and written only by marketConnect from an IO
     * coroutine; other threads read it, hence the concurrent map. Nothing here ever removes
     * entries, so a later connect lays new details over the old ones.
     */
    private val playStoreProducts = ConcurrentHashMap<String, PlayStoreProduct>()

    /**
     * Set to true just before a purchase flow starts. Only finishPurchase and onDestroy clear it,
     * so it stays set until the helper calls back.
     */
    private var isPurchasing = false
    /**
     * Set by internalRestore and cleared on every restore completion path. finishPurchase and
     * onDestroy also clear it.
     */
    private var isRestoring = false

    init {
        LoggerImpl.d("[HiveIAP] create PlayStore")
    }

    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.i("[HiveIAP] PlayStore productInfo")

        // Keeps only cached products whose details report INAPP. A product with null details
        // compares unequal and is left out. Before a successful marketConnect the map is empty, so
        // the caller gets the error below.
        val inAppProductDetail = playStoreProducts
            .filterValues { it.getProductDetails()?.productType == ProductType.INAPP }

        if (inAppProductDetail.isEmpty()) {
            LoggerImpl.w("[HiveIAP] PlayStore getProductInfo product detail is empty.")
            // An empty filter result gives a failure with a null product list and a balance of 0.
            listener.onIAPV4ProductInfo(
                ResultAPI(
                    -8,
                    Code.IAPV4PlayStoreQueryInventoryFail,
                    "[HiveIAP] PlayStore getProductInfo product detail is empty."
                ),
                null,
                0
            )
        } else {
            // Copies the filtered values into a fresh ArrayList for the inherited helper.
            internalProductInfo("PlayStore", ArrayList(inAppProductDetail.values), listener)
        }
    }

    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.i("[HiveIAP] PlayStore getSubscriptionProductInfo")

        // Same filter as getProductInfo, but only SUBS products are kept.
        val subsProductDetail = playStoreProducts
            .filterValues { it.getProductDetails()?.productType == ProductType.SUBS }

        if (subsProductDetail.isEmpty()) {
            LoggerImpl.w("[HiveIAP] PlayStore getSubscriptionProductInfo product detail is empty.")
            listener.onIAPV4ProductInfo(
                ResultAPI(
                    -8,
                    Code.IAPV4PlayStoreQueryInventoryFail,
                    "[HiveIAP] PlayStore getSubscriptionProductInfo product detail is empty."
                ),
                null,
                0
            )
        } else {
            // Wraps the caller's listener. On success it first asks the helper to show in-app
            // messages for category id 2, then forwards the result, list and balance unchanged. A
            // failure is forwarded without showing messages.
            internalSubscriptionProductInfo("PlayStore", ArrayList(subsProductDetail.values), object : IAPV4.IAPV4ProductInfoListener {
                override fun onIAPV4ProductInfo(
                    result: ResultAPI,
                    iapV4ProductList: ArrayList<IAPV4Product>?,
                    balance: Int
                ) {
                    if (result.isSuccess) {
                        playStoreHelper.showInAppMessages(2)
                    }
                    listener.onIAPV4ProductInfo(result, iapV4ProductList, balance)
                }
            })
        }
    }

    /**
     * Connects and fills the product cache. It reports exactly once through the listener on every
     * path except an exception escaping the coroutine, which the handler only logs.
     */
    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.i("[HiveIAP] PlayStore marketConnect")

        // The market info callback always carries this one-element type list, whatever the
        // outcome.
        val types = java.util.ArrayList<IAPV4Type>().apply {
            add(IAPV4Type.GOOGLE_PLAYSTORE)
        }

        // When no product ids are configured at all, the call fails right away on the caller's
        // thread, before any connection attempt or coroutine.
        if (market.getMarketPidList().isEmpty() && market.getMarketSubscriptionPidList().isEmpty()) {
            LoggerImpl.e("[HiveIAP] PlayStore pids is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(-5, Code.IAPV4FailMarketConnect, "[HiveIAP] PlayStore pids is nothing"),
                types
            )
            return
        }

        for (item in market.getMarketPidList()) {
            LoggerImpl.i("[HiveIAP] PlayStore pid : $item")
        }

        // Everything from here on runs on the IO dispatcher. Later outcomes switch to the main
        // dispatcher before calling the listener.
        CoroutineScope(ioDispatcher).launch(CoroutineExceptionHandler { _, exception ->
            LoggerImpl.e("[HiveIAP] PlayStore starting setup coroutine exception catch: $exception")
        }) {

            LoggerImpl.i("[HiveIAP] PlayStore starting setup")

            // On a failed connection the listener is called directly on the IO thread, with no
            // switch to the main dispatcher as the later branches make.
            if (playStoreHelper.awaitStartConnection() == false) {
                LoggerImpl.w("[HiveIAP] PlayStore connection failed")

                isInitialized = false
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        -8,
                        Code.IAPV4PlayStoreSetupFail,
                        "[HiveIAP] PlayStore connection failed"
                    ),
                    types
                )
                return@launch
            }

            // Consumable Product detail query
            val consumableProductList = ArrayList<String>()
            // Copies the configured one-time ids into the list passed to the consumable query.
            for (item in market.getMarketPidList()) {
                consumableProductList.add(item)
            }

            // A null answer means the query failed and takes the error branch below. Any non-null
            // list, even an empty one, goes on to the subscription step.
            playStoreHelper.awaitQueryConsumableProductDetails(consumableProductList)?.run {
                for (item in this@run) {
                    // Only products with one-time offer details are cached. Any other returned
                    // product is logged as unavailable, and a later purchase of that id fails the
                    // product-info check.
                    if (item.oneTimePurchaseOfferDetails != null) {
                        playStoreProducts[item.productId] = PlayStoreProduct(item)
                        LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[${item.productId}]: ${item}")
                    } else LoggerImpl.w("[HiveIAP] PlayStore consumable playStoreProducts[${item.productId}] is not available")
                }

                // Logging only: reports, for each configured id, whether it ended up in the cache.
                for (marketPid in market.getMarketPidList()) {
                    if (playStoreProducts.containsKey(marketPid))
                        LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[${marketPid}]: ${playStoreProducts[marketPid].toString()}")
                    else LoggerImpl.w("[HiveIAP] PlayStore consumable playStoreProducts[${marketPid}]: does not exist")
                }
            } ?: run {
                LoggerImpl.w("[HiveIAP] PlayStore consumable query product detail error")

                // A failed consumable query stops setup, so the subscription query is never
                // attempted.
                isInitialized = false
                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            -8,
                            Code.IAPV4PlayStoreQueryInventoryFail,
                            "[HiveIAP] PlayStore consumable query product detail error"
                        ),
                        types
                    )
                }
                return@launch
            }

            // Subscription Product detail query
            if (market.getMarketSubscriptionPidList().isNotEmpty()) {
                val subscriptionProductList = ArrayList<String>()
                market.getMarketSubscriptionPidList().forEach { subscriptionProductList.add(it) }

                playStoreHelper.awaitQuerySubsProductDetails(subscriptionProductList)?.run {
                    for (item in this@run) {
                        // Subscriptions are cached only when they carry subscription offer
                        // details, which is the same rule the one-time products follow with their
                        // own offer type.
                        if (item.subscriptionOfferDetails != null) {
                            playStoreProducts[item.productId] = PlayStoreProduct(item)
                            LoggerImpl.d("[HiveIAP] PlayStore subs playStoreProducts[${item.productId}]: ${item}")
                        } else LoggerImpl.w("[HiveIAP] PlayStore subs playStoreProducts[${item.productId}] is not available")
                    }

                    for (productId in market.getMarketSubscriptionPidList()) {
                        if (playStoreProducts.containsKey(productId))
                            LoggerImpl.d("[HiveIAP] PlayStore subs playStoreProducts[${productId}]: ${playStoreProducts[productId].toString()}")
                        else LoggerImpl.w("[HiveIAP] PlayStore subs playStoreProducts[${productId}]: does not exist")
                    }
                } ?: run {
                    LoggerImpl.w("[HiveIAP] PlayStore subs query product detail error")

                    // A failed subscription query fails the whole setup, even though consumable
                    // products may already be cached.
                    isInitialized = false
                    withContext(mainDispatcher) {
                        listener.onIAPV4MarketInfo(
                            ResultAPI(
                                -8,
                                Code.IAPV4PlayStoreQueryInventoryFail,
                                "[HiveIAP] PlayStore subs query product detail error"
                            ),
                            types
                        )
                    }
                    return@launch
                }
            }


            // Setup succeeds if the cache holds at least one product. For example, three
            // configured ids with one returned offer still succeed, and the other two are only
            // logged. Entries left over from an earlier connect also count.
            if (playStoreProducts.isNotEmpty()) {
                LoggerImpl.i("[HiveIAP] PlayStore Query inventory was successful. setup finished.")

                isInitialized = true
                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            0,
                            Code.Success,
                            "[HiveIAP] PlayStore success"
                        ),
                        types
                    )
                }
                return@launch
            } else {
                LoggerImpl.w("[HiveIAP] PlayStore query product detail is all empty")

                isInitialized = false
                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            -8,
                            Code.IAPV4PlayStoreQueryInventoryFail,
                            "[HiveIAP] PlayStore query product detail is all empty"
                        ),
                        types
                    )
                }
                return@launch
            }
        }
    }

    /**
     * The base class gets the resume first, then the helper.
     */
    override fun onResume(activity: Activity) {
        super.onResume(activity)
        LoggerImpl.d("[HiveIAP] PlayStore resume")
        playStoreHelper.onResume()
    }

    /**
     * Teardown order is reversed: flags, then helper, then the base class last.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] PlayStore destroy")

        // Clearing the flags lets a later purchase or restore start even if a pending flow never
        // reported back.
        isInitialized = false
        isPurchasing = false
        isRestoring = false

        playStoreHelper.onDestroy()
        super.onDestroy(activity)
    }

    /**
     * The helper is paused before the base class.
     */
    override fun onPause(activity: Activity) {
        LoggerImpl.d("[HiveIAP] PlayStore pause")
        playStoreHelper.onPause()
        super.onPause(activity)
    }

    @Synchronized
    override fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] PlayStore purchase: $marketPid")

        // When both flags are set, the purchasing code is the one reported.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] PlayStore purchase error: now Purchasing!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(
                    -3,
                    Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] PlayStore purchase error: now Purchasing!"
                ),
                null,
                listener
            )
            return
        } else if (isRestoring) {
            LoggerImpl.e("[HiveIAP] PlayStore purchase error: now Restoring!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(
                    -3,
                    Code.IAPV4InProgressRestoring,
                    "[HiveIAP] PlayStore purchase error: now Restoring!"
                ),
                null,
                listener
            )
            return
        }

        // Fails unless the pid is non-blank, the inherited product-info lookup knows it, and the
        // cache holds its details. The last fails for any pid that marketConnect did not cache
        // with an offer.
        val iapV4Product = getProductInfo(marketPid)
        val playStoreProduct = playStoreProducts[marketPid]
        val productDetails = playStoreProduct?.getProductDetails()
        if (marketPid.isBlank() || iapV4Product == null || productDetails == null) {
            LoggerImpl.w("[HiveIAP] PlayStore purchase error: need product info for market pid: $marketPid")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(
                    -1,
                    Code.IAPV4EmptyParamMarketPID,
                    "[HiveIAP] PlayStore purchase error: need product info for market pid"
                ),
                null,
                listener
            )
            return
        }

        LoggerImpl.i("[HiveIAP] PlayStore Purchasing: $marketPid")
        // Set before the flow starts. It stays set until finishPurchase runs from the helper's
        // callback.
        isPurchasing = true
        playStoreHelper.purchaseFlow(
            HiveActivity.getRecentActivity(),
            productDetails,
            null,
            null,
            obfuscatedAccountId = HiveLifecycle.account.accountUuid
        ) { result, purchase ->
            finishPurchase(playStoreProduct, result, purchase, iapPayload, listener)
        }
    }

    /**
     * The lock covers the busy check and the launch. isPurchasing itself is set later inside the
     * coroutine, after the owned-subscriptions query returns.
     */
    @Synchronized
    override fun purchaseSubscription(
        param: IAPV4.IAPV4PurchaseParam,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        LoggerImpl.iL("[HiveIAP] PlayStore purchaseSubscription: $param")
        LoggerImpl.iR("[HiveIAP] PlayStore purchaseSubscription")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Purchasing!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(
                    -3,
                    Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Purchasing!"
                ),
                null,
                listener
            )
            return
        } else if (isRestoring) {
            LoggerImpl.e("[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Restoring!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(
                    -3,
                    Code.IAPV4InProgressRestoring,
                    "[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Restoring!"
                ),
                null,
                listener
            )
            return
        }

        // The work runs on IO because it first waits for the owned-subscription query.
        CoroutineScope(ioDispatcher).launch(CoroutineExceptionHandler { _, exception ->
            LoggerImpl.e("[HiveIAP] PlayStore purchaseSubscriptionUpdate coroutine exception catch: $exception")
        }) {
            val iapV4Product = getProductInfo(param.marketPid)
            val playStoreProduct = playStoreProducts[param.marketPid]
            val productDetails = playStoreProduct?.getProductDetails()

            // Picks the first owned subscription whose first product id equals oldMarketPid. It is
            // null when none matches or when the query returned no list, and in that case the flow
            // gets no purchase to replace.
            val subscriptions = playStoreHelper.queryPurchasesAsync(ProductType.SUBS)
            val oldProduct = subscriptions.second?.find { it?.products?.get(0) == param.oldMarketPid }

            // Validation happens after the query, so the query runs even for an unknown pid. This
            // failure is reported from the IO thread.
            if (param.marketPid.isBlank() || iapV4Product == null || productDetails == null) {
                LoggerImpl.w("[HiveIAP] PlayStore purchaseSubscriptionUpdate error: need product info for market pid: ${param.marketPid}")
                IapV4Impl.onPurchaseFinish(
                    ResultAPI(
                        -1,
                        Code.IAPV4EmptyParamMarketPID,
                        "[HiveIAP] PlayStore purchaseSubscriptionUpdate error: need product info for market pid"
                    ),
                    null,
                    listener
                )
                return@launch
            }
            LoggerImpl.i("[HiveIAP] PlayStore purchaseSubscriptionUpdate")
            isPurchasing = true
            // Unlike purchase, the flow here gets the caller's offer token and the matched old
            // purchase, and the payload comes from param.
            playStoreHelper.purchaseFlow(
                HiveActivity.getRecentActivity(),
                productDetails,
                param.offerToken,
                oldProduct,
                obfuscatedAccountId = HiveLifecycle.account.accountUuid
            ) { result, purchase ->
                finishPurchase(playStoreProduct, result, purchase, param.iapPayload, listener)
            }
        }
    }

    /**
     * Locking here makes the busy check and the setting of isRestoring in internalRestore a single
     * step relative to purchase.
     */
    @Synchronized
    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        internalRestore(ProductType.INAPP, listener)
    }

    @Synchronized
    override fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener) {
        // The same restore path, filtered to subscription purchases.
        internalRestore(ProductType.SUBS, listener)
    }

    /**
     * A plain pass-through to the helper. The listener may be null.
     */
    override fun showInAppMessages(categoryId: Int, listener: ((Int) -> Unit)?) {
        LoggerImpl.i("[HiveIAP] PlayStore showInAppMessages($categoryId)")
        playStoreHelper.showInAppMessages(categoryId, listener)
    }

    /**
     * Checks neither busy flag, so it can run during a purchase or restore.
     */
    @Synchronized
    override fun transactionFinish(
        marketPid: String,
        listener: IAPV4.IAPV4TransactionFinishListener
    ) {
        LoggerImpl.d("[HiveIAP] PlayStore transactionFinish : $marketPid")

        CoroutineScope(ioDispatcher).launch(CoroutineExceptionHandler { _, exception ->
            LoggerImpl.e("[HiveIAP] PlayStore transactionFinish coroutine exception catch: $exception")
        }) {

            val playStoreProduct = playStoreProducts[marketPid]
            val iapV4Product = getProductInfo(marketPid)

            val resultCode: Int
            var receipt: PlayStoreReceipt? = null

            // An id missing from the cache or the inherited lookup is given ITEM_UNAVAILABLE. That
            // code falls into the else branch below, giving -8 with IAPV4PlayStoreFinishFail and
            // the code in the message.
            if (playStoreProduct == null || iapV4Product == null) {
                resultCode = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
            } else {
                // Subscriptions are acknowledged, in-app items are consumed.
                val result = if (playStoreProduct.getType() != ProductType.INAPP) {
                    // Any type other than INAPP takes the acknowledge path, not only SUBS.
                    playStoreHelper.awaitAcknowledgePurchase(marketPid)
                } else {
                    playStoreHelper.awaitConsumePurchase(marketPid)
                }
                resultCode = result.first.responseCode

                // A receipt is built only on OK with a purchase returned. Every other outcome
                // passes a null receipt along.
                if (result.first.responseCode == BillingClient.BillingResponseCode.OK) {
                    result.second?.run {
                        receipt = PlayStoreReceipt(iapV4Product, playStoreProduct, this@run)
                    }
                }
            }

            val resultAPI: ResultAPI
            // OK maps to Success. ITEM_NOT_OWNED maps to 10 with IAPV4PlayStoreFinishFail and is
            // logged only at debug level. Any other code maps to -8.
            when (resultCode) {
                BillingClient.BillingResponseCode.OK -> {
                    LoggerImpl.i("[HiveIAP] PlayStore transactionFinish successful")
                    resultAPI = ResultAPI(
                        0,
                        Code.Success,
                        "[HiveIAP] PlayStore transactionFinish successful"
                    )
                }

                BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                    val message = "[HiveIAP] PlayStore transactionFinish - not owned purchase item : $marketPid"
                    LoggerImpl.d(message)
                    resultAPI = ResultAPI(
                        10,
                        Code.IAPV4PlayStoreFinishFail,
                        message
                    )
                }

                else -> {
                    val message = "[HiveIAP] PlayStore transactionFinish consume failed: $resultCode"
                    LoggerImpl.w(message)
                    resultAPI = ResultAPI(
                        -8,
                        Code.IAPV4PlayStoreFinishFail,
                        message
                    )
                }
            }
            // Called on the IO thread, with no switch to the main dispatcher.
            IapV4Impl.onTransactionFinish(resultAPI, marketPid, receipt, listener)
        }
    }

    /**
     * productType is a ProductType constant, INAPP or SUBS. Its callers hold the object lock, so
     * the busy check and the setting of isRestoring cannot interleave with another locked call.
     */
    private fun internalRestore(
        productType: String,
        listener: IAPV4.IAPV4RestoreListener
    ) {

        LoggerImpl.i("[HiveIAP] PlayStore $productType restore")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] PlayStore $productType restore error: now Purchasing!")
            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    -3,
                    Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] PlayStore restoreSubscription error: now Purchasing!"
                ),
                null,
                listener
            )
            return
        } else if (isRestoring) {
            LoggerImpl.e("[HiveIAP] PlayStore $productType restore error: now Restoring!")
            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    -3,
                    Code.IAPV4InProgressRestoring,
                    "[HiveIAP] PlayStore restoreSubscription error: now Restoring!"
                ),
                null,
                listener
            )
            return
        }
        // From here on, every completion path clears this flag before reporting.
        isRestoring = true
        CoroutineScope(ioDispatcher).launch(CoroutineExceptionHandler { _, exception ->
            LoggerImpl.e("[HiveIAP] PlayStore $productType restore coroutine exception catch: $exception")
        }) {
            // runCatching sends any exception thrown by the query or the receipt building to
            // onFailure, which clears isRestoring and reports IAPV4FailToRestore. Without it the
            // handler would only log, and the flag would stay set.
            runCatching {
                val queryPurchasesResult = playStoreHelper.queryPurchasesAsync(productType)
                val purchases = queryPurchasesResult.second
                // 0 is the billing library's OK code. A null purchase list counts as a failure
                // even with OK.
                if (queryPurchasesResult.first.responseCode == 0 && purchases != null) {
                    LoggerImpl.d("[HiveIAP] PlayStore $productType restore query was successful.")
                    val items = ArrayList<PlayStoreReceipt>()

                    // Null entries and purchases that are not PURCHASED, such as pending ones, are
                    // skipped silently. Only the first product id of each purchase is looked up.
                    purchases.forEach { purchase ->
                        if (purchase?.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            val playStoreProduct = playStoreProducts[purchase.products[0]]
                            val iapV4Products = getProductInfo(purchase.products[0])

                            if (playStoreProduct != null && iapV4Products != null) {
                                // The receipt is built with no payload and true as the last
                                // argument, where finishPurchase passes the caller's payload and
                                // false.
                                items.add(PlayStoreReceipt(iapV4Products, playStoreProduct, purchase, null, true))
                            } else {
                                LoggerImpl.e("[HiveIAP] PlayStore $productType restored but unknown product: (${purchase.products[0]})")
                            }
                        }
                    }

                    // Empty also covers the case where every owned purchase was pending or an
                    // unknown product. For example, three owned items, one pending and two
                    // unknown, give IAPV4NothingToRestore.
                    if (items.isEmpty()) {
                        LoggerImpl.i("[HiveIAP] PlayStore $productType restore not owned.")

                        isRestoring = false
                        IapV4Impl.onRestoreFinish(
                            ResultAPI(
                                10,
                                Code.IAPV4NothingToRestore,
                                "[HiveIAP] PlayStore $productType restore not owned"
                            ),
                            null,
                            listener
                        )
                    } else {
                        LoggerImpl.i("[HiveIAP] PlayStore $productType restore owned. : ${items.size}")

                        isRestoring = false
                        // Reports the receipts with a default-constructed ResultAPI.
                        IapV4Impl.onRestoreFinish(
                            ResultAPI(),
                            items,
                            listener
                        )
                    }
                } else {
                    // Reached on a non-OK code or an OK response without a list. The message
                    // carries the response code and debug message.
                    val message =
                        "[HiveIAP] PlayStore $productType restore queryPurchases failed: ${queryPurchasesResult.first.responseCode} (${queryPurchasesResult.first.debugMessage})"
                    LoggerImpl.w(message)

                    isRestoring = false
                    IapV4Impl.onRestoreFinish(
                        ResultAPI(
                            -8,
                            Code.IAPV4FailToRestore,
                            message
                        ),
                        null,
                        listener
                    )
                }
            }.onFailure {
                val message = "[HiveIAP] PlayStore $productType restore queryPurchases exception: $it"
                LoggerImpl.w(message)

                isRestoring = false
                IapV4Impl.onRestoreFinish(
                    ResultAPI(
                        -8,
                        Code.IAPV4FailToRestore,
                        message
                    ),
                    null,
                    listener
                )
            }
        }
    }

    /**
     * The helper's purchase callback for both purchase and purchaseSubscription. playStoreProduct
     * is the cache entry for the requested pid and is never null on those paths.
     */
    private fun finishPurchase(
        playStoreProduct: PlayStoreProduct?,
        result: BillingResult,
        purchase: Purchase?,
        iapPayload: String?,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        LoggerImpl.i("[HiveIAP] PlayStore finishPurchase: ${result.responseCode} (${result.debugMessage})")
        LoggerImpl.iL("\n    purchase: $purchase")

        // Maps the outcome: OK with PURCHASED gives 0, OK with PENDING gives 12, OK with another
        // state or no purchase gives -8, USER_CANCELED gives -6, ITEM_ALREADY_OWNED gives -10 with
        // IAPV4NeedRestore, and anything else gives -8.
        val resultAPI: ResultAPI = when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchase != null) {
                    when (purchase.purchaseState) {
                        Purchase.PurchaseState.PURCHASED -> {
                            LoggerImpl.d("[HiveIAP] PlayStore purchase successful")
                            ResultAPI(
                                0,
                                Code.Success,
                                "[HiveIAP] PlayStore purchase successful"
                            )
                        }

                        // A pending purchase is reported without a receipt, since the receipt
                        // check below also requires PURCHASED.
                        Purchase.PurchaseState.PENDING -> {
                            LoggerImpl.d("[HiveIAP] PlayStore purchase PENDING")
                            ResultAPI(
                                12,
                                Code.IAPV4PlayStorePending,
                                "[HiveIAP] PlayStore purchase PENDING"
                            )
                        }

                        else -> {
                            val message = "[HiveIAP] PlayStore purchase UNSPECIFIED_STATE"
                            LoggerImpl.w(message)
                            ResultAPI(
                                -8,
                                Code.IAPV4FailPayment,
                                message
                            )
                        }
                    }
                } else {
                    val message = "[HiveIAP] PlayStore purchase failed: ${result.responseCode}"
                    LoggerImpl.w(message)
                    ResultAPI(
                        -8,
                        Code.IAPV4FailPayment,
                        message
                    )
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                val message = "[HiveIAP] PlayStore purchase user canceled"
                LoggerImpl.w(message)
                ResultAPI(
                    -6,
                    Code.IAPV4CancelPayment,
                    message
                )
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                val message = "[HiveIAP] PlayStore purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED"
                LoggerImpl.w(message)
                ResultAPI(
                    -10,
                    Code.IAPV4NeedRestore,
                    message
                )
            }

            else -> {
                val message = "[HiveIAP] PlayStore purchase failed: ${result.responseCode}"
                LoggerImpl.w(message)
                ResultAPI(
                    -8,
                    Code.IAPV4FailPayment,
                    message
                )
            }
        }

        var receipt: PlayStoreReceipt? = null
        // The product is looked up by the purchase's first product id, not the requested pid. If
        // that lookup fails, a success result still goes out with a null receipt.
        if (resultAPI.isSuccess && purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val iapV4Product = getProductInfo(purchase.products[0])
            if (iapV4Product != null) {
                receipt = PlayStoreReceipt(
                    iapV4Product,
                    playStoreProduct,
                    purchase,
                    iapPayload,
                    false
                )
            }
        }

        // Both flags are cleared whatever the outcome, and before the listener runs, so a purchase
        // or restore started from inside the callback is not rejected as busy.
        isPurchasing = false
        isRestoring = false

        // Completes the purchase with the mapped result, the receipt or null, and the caller's
        // listener.
        IapV4Impl.onPurchaseFinish(resultAPI, receipt, listener)
    }
}
