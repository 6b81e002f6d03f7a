/*
 * Base class for a store back end: subclasses supply connect, product lookup, purchase, finish and
 * restore, while the optional operations default to answering at once with a
 * -2/IAPV4NotSupportedMarket result. Product info flows from a subclass's store products through
 * internalProductInfo or internalSubscriptionProductInfo. Each one serializes the products, sends
 * them with IapV4Network.product, caches the returned IAPV4Product objects by marketPid, fetches
 * the balance and posts the outcome to the listener on the main thread. The single-pid
 * getProductInfo only reads those two caches, so it returns null until one of those fetches has
 * succeeded with a non-empty list.
 */
package com.galvivo.iapv4

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4BalanceInfoListener
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4PurchaseParam
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener
import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.iapv4.Product
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class BaseMarketAPI {

    /**
     * Calls HiveLifecycle.onProcessUri with a fixed interwork URI each time it is invoked.
     */
    val interworkIapUpdatedListener: () -> Unit = { HiveLifecycle.onProcessUri("interwork://hive/iapupdated") }
    /**
     * Cache of the last successful consumable product response, keyed by marketPid; null until
     * then and replaced whole on each success, never merged.
     */
    private var consumableProductList: HashMap<String, IAPV4Product>? = null
    /**
     * Same as consumableProductList, but filled only by internalSubscriptionProductInfo.
     */
    private var subscriptionProductList: HashMap<String, IAPV4Product>? = null
    abstract fun marketConnect(listener: IAPV4MarketInfoListener)
    abstract fun getProductInfo(listener: IAPV4ProductInfoListener)

    abstract fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4PurchaseListener)
    abstract fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener)
    abstract fun restore(listener: IAPV4RestoreListener)

    /**
     * Cleared by onDestroy; nothing in this class sets it to true.
     */
    var isInitialized = false

    /**
     * Reading it before assignment throws UninitializedPropertyAccessException, so check
     * isMarketValueInitialized first.
     */
    lateinit var market: IapV4Impl.IAPV4Market

    open val marketUserId: String? = null

    /**
     * Looks the pid up in the consumable cache first, then the subscription cache, so a pid
     * present in both resolves to the consumable entry. Returns null when neither cache holds it,
     * or when both caches are null or empty.
     */
    fun getProductInfo(marketPid: String): IAPV4Product? {
        LoggerImpl.d("[HiveIAP] getProductInfo (marketPid) :" + marketPid)
        // An empty map counts the same as never loaded, as the two helpers below define it.
        if (isGetConsumableProductList() || isGetSubscriptionProductList()) {

            var iapV4MarketProduct = if (isGetConsumableProductList()) {
                consumableProductList?.get(marketPid)
            } else {
                null
            }

            if (iapV4MarketProduct != null) {
                return iapV4MarketProduct
            }

            iapV4MarketProduct = if (isGetSubscriptionProductList()) {
                subscriptionProductList?.get(marketPid)
            } else {
                null
            }

            if (iapV4MarketProduct != null) {
                return iapV4MarketProduct
            } else {
                LoggerImpl.w("[HiveIAP] getProductInfo error : product list is null. plz first getProductInfo()")
                return null
            }

        } else {
            LoggerImpl.w(null, "[HiveIAP] getProductInfo error : product list is null. plz first getProductInfo()")
            return null
        }
    }

    /**
     * True only when a consumable fetch has stored at least one product.
     */
    fun isGetConsumableProductList(): Boolean = consumableProductList?.isNotEmpty() == true

    fun isGetSubscriptionProductList(): Boolean = subscriptionProductList?.isNotEmpty() == true

    fun isMarketValueInitialized(): Boolean = ::market.isInitialized

    open fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4TransactionMultiFinishListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket transactionMultiFinish")
        // One failure result per requested pid, or a single one when the list is empty
        val resultList = ArrayList<ResultAPI>()
        if (marketPidList.isNotEmpty()) {
            for (i in 0 until marketPidList.size) {
                resultList.add(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"))
            }
        } else {
            resultList.add(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"))
        }
        listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
    }

    /**
     * Like the other open defaults below, answers synchronously on the caller's thread with
     * -2/IAPV4NotSupportedMarket and no data; subclasses override it to support the feature.
     */
    open fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showPayment")
        listener.onIAPV4MarketInfo(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null)
    }

    open fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket getSubscriptionProductInfo")
        listener.onIAPV4ProductInfo(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null, 0)
    }

    open fun getMarketProductInfo(marketPidList: ArrayList<String>?, listener: IAPV4ProductInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket getMarketProductInfo")
        listener.onIAPV4ProductInfo(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null, 0)
    }

    open fun showCharge(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showCharge")
        listener.onIAPV4Balance(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), 0)
    }

    open fun purchaseSubscription(param: IAPV4PurchaseParam, listener: IAPV4PurchaseListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket purchaseSubscription")
        listener.onIAPV4Purchase(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null)
    }

    open fun restoreSubscription(listener: IAPV4RestoreListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket restoreSubscription")
        listener.onIAPV4Restore(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null)
    }

    open fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket balance")
        listener.onIAPV4Balance(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), 0)
    }

    /**
     * No-op hooks that subclasses override when they need activity callbacks.
     */
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {

    }

    open fun onPause(activity: Activity) {

    }

    open fun onResume(activity: Activity) {

    }

    /**
     * An override that skips super leaves isInitialized unchanged.
     */
    open fun onDestroy(activity: Activity) {
        isInitialized = false
    }

    /**
     * Fetches consumable product details from the server for the store's products and caches them.
     * Each listener call is posted to the main looper, whatever thread the network callback
     * arrives on. The listener receives (result, products, balance), with null and 0 on every
     * failure path.
     */
    protected fun <T : MarketProduct> internalProductInfo(subLogTag: String, baseStoreProducts: ArrayList<T>?, listener: IAPV4ProductInfoListener) {

        LoggerImpl.d("[HiveIAP] internal $subLogTag productInfo")

        // Created up front so that both the error path and the network callback post to the main
        // thread.
        val taskHandler = Handler(Looper.getMainLooper())
        val requestJSONObject = JSONObject()
        val marketProductArray = JSONArray()
        try {
            // A null store list sends an empty array under KEY_market_product_list rather than
            // failing.
            baseStoreProducts?.let { products ->
                for (product in products) {
                    marketProductArray.put(product.toJSONObject())
                }
            }
            requestJSONObject.put(HiveKeys.KEY_market_product_list, marketProductArray)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] $subLogTag productInfo Error : $e")
            taskHandler.post {
                listener.onIAPV4ProductInfo(ResultAPI(-1, ResultAPI.Code.IAPV4ProductInfoJsonException, "[HiveIAP] $subLogTag productInfo Error : $e"), null, 0)
            }
            return
        }

        val onRequestNetworkTaskListener: (ResultAPI, Product, ArrayList<IAPV4Product>?) -> Unit =
            { result, hiveResponse, productList ->
                LoggerImpl.d("[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT")
                if (hiveResponse.response.isSuccess && productList != null) {
                    // Reached only when the server response succeeded and a list came back; a
                    // success with a null list goes to the error branch with the network result.
                    LoggerImpl.d("[HiveIAP] $subLogTag ProductInfo REQUEST_PRODUCT was successful.")

                    // Builds a fresh map; a pid repeated in productList keeps its last entry.
                    val productListHash = HashMap<String, IAPV4Product>()
                    for (iapProduct in productList) {
                        // Attaches the store's own JSON for the matching pid, or an empty string
                        // when the store list is null or has no match; e.g. server pid "a" with
                        // store products "a" and "b" gets the toJSONObject text of "a".
                        val originalMarketProductJsonString = baseStoreProducts?.let {
                            it.find { marketProduct -> marketProduct.marketPid == iapProduct.marketPid }?.toJSONObject()?.toString() ?: ""
                        } ?: ""
                        iapProduct.originalMarketJson = originalMarketProductJsonString
                        productListHash[iapProduct.marketPid] = iapProduct
                    }
                    // The cache is replaced before the listener runs, so getProductInfo(marketPid)
                    // already sees the new products inside the callback.
                    consumableProductList = productListHash
                    // A balance lookup follows each successful product fetch; the listener gets
                    // the product request's result with the balance, and balanceResult is not
                    // passed on.
                    IapV4Impl.getBalanceInfo(object : IAPV4.IAPV4BalanceInfoListener {
                        override fun onIAPV4Balance(balanceResult: ResultAPI, balance: Int) {
                            taskHandler.post {
                                listener.onIAPV4ProductInfo(result, productList, balance)
                            }
                        }
                    })
                } else {
                    LoggerImpl.w("[HiveIAP] $subLogTag REQUEST_PRODUCT error: $result")
                    taskHandler.post {
                        listener.onIAPV4ProductInfo(result, null, 0)
                    }
                }
            }

        // Sent as product type "consumable"; the callback above runs when the request completes.
        IapV4Network.product("consumable", requestJSONObject, onRequestNetworkTaskListener)
    }

    /**
     * Same flow as internalProductInfo, except that the request type is "subscription" and results
     * go to subscriptionProductList, leaving the consumable cache untouched.
     */
    protected fun <T : MarketProduct> internalSubscriptionProductInfo(subLogTag: String, baseStoreProducts: ArrayList<T>?, listener: IAPV4ProductInfoListener) {

        LoggerImpl.d("[HiveIAP] internal $subLogTag productInfo")

        val taskHandler = Handler(Looper.getMainLooper())
        val requestJSONObject = JSONObject()
        val marketProductArray = JSONArray()
        try {
            baseStoreProducts?.let { products ->
                for (product in products) {
                    marketProductArray.put(product.toJSONObject())
                }
            }
            requestJSONObject.put(HiveKeys.KEY_market_product_list, marketProductArray)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] $subLogTag productInfo Error : $e")
            taskHandler.post {
                listener.onIAPV4ProductInfo(ResultAPI(-1, ResultAPI.Code.IAPV4ProductInfoJsonException, "[HiveIAP] $subLogTag productInfo Error : $e"), null, 0)
            }
            return
        }

        val onRequestNetworkTaskListener: (ResultAPI, Product, ArrayList<IAPV4Product>?) -> Unit =
            { result, hiveResponse, productList ->
                LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT")
                if (hiveResponse.response.isSuccess && productList != null) {
                    LoggerImpl.d("[HiveIAP] $subLogTag ProductInfo REQUEST_PRODUCT was successful.")

                    val productListHash = HashMap<String, IAPV4Product>()
                    for (iapProduct in productList) {
                        val originalMarketProductJsonString = baseStoreProducts?.let {
                            it.find { marketProduct -> marketProduct.marketPid == iapProduct.marketPid }?.toJSONObject()?.toString() ?: ""
                        } ?: ""
                        iapProduct.originalMarketJson = originalMarketProductJsonString
                        productListHash[iapProduct.marketPid] = iapProduct
                    }
                    // Only the subscription cache is replaced; consumable entries from an earlier
                    // fetch remain and still take precedence in getProductInfo(marketPid).
                    subscriptionProductList = productListHash
                    IapV4Impl.getBalanceInfo(object : IAPV4.IAPV4BalanceInfoListener {
                        override fun onIAPV4Balance(balanceResult: ResultAPI, balance: Int) {
                            taskHandler.post {
                                listener.onIAPV4ProductInfo(result, productList, balance)
                            }
                        }
                    })
                } else {
                    LoggerImpl.w("[HiveIAP] $subLogTag REQUEST_PRODUCT error: $result")
                    taskHandler.post {
                        listener.onIAPV4ProductInfo(result, null, 0)
                    }
                }
            }

        IapV4Network.product("subscription", requestJSONObject, onRequestNetworkTaskListener)
    }

    /**
     * Reports -96 to the listener when one is given; with a null listener the call does nothing
     * beyond the log.
     */
    open fun showInAppMessages(categoryId: Int, listener: ((Int) -> Unit)? = null) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showInAppMessages")
        listener?.invoke(-96)
    }
}
