package com.galvivo.iapv4

import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.iapv4.IapV4
import com.galvivo.protocol.iapv4.Product
import com.galvivo.protocol.iapv4.Purchase
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONObject

/**
 * The IAP v4 server calls. The product call answers the app's market list when it carries no
 * market products ("market_list": market_id, update_date, market_pid_list, market_subs_pid_list),
 * and otherwise the server's products of that kind joined with the market's ones ("product_list",
 * "update_date"). Both go through IapV4NetworkCache. Listeners run on the request's own thread.
 */
object IapV4Network {
    private const val PID_TYPE_MARKET = "market"

    /** The market, app, device and account keys every IapV4 call carries. */
    private fun <T : IapV4> Protocol<T>.common(): Protocol<T> = apply {
        val account = HiveLifecycle.account
        setParam(HiveKeys.KEY_market_id, IapV4Impl.selectedMarket.value)
        setParam(HiveKeys.KEY_appid, Configuration.appId)
        setParam(HiveKeys.KEY_appversion, Android.appVersion)
        setParam(HiveKeys.KEY_did, account.did)
        setParam(HiveKeys.KEY_vid, account.vid)
        setParam(HiveKeys.KEY_uid, account.uid)
        setParam(HiveKeys.KEY_device_model, Android.deviceModel)
        setParam(HiveKeys.KEY_os_version, Android.OSVersion)
    }

    private fun IapV4.IapV4Response.toResultAPI(api: String): ResultAPI = when {
        isSuccess -> ResultAPI()
        // No answer, or one that could not be read.
        !result.isSuccess -> ResultAPI(-5, Code.IAPV4NetworkError, "[HiveIAP] $api network error: $result")
        else -> ResultAPI(-8, Code.IAPV4ResponseError, "[HiveIAP] $api server error: $iapV4Result $iapV4ResultMsg")
    }

    /**
     * Sends the cached markets' update dates; markets whose date is unchanged get their cached pid
     * lists back.
     */
    fun markets(listener: (ResultAPI, JSONArray?) -> Unit) {
        val cachedSpec = IapV4NetworkCache.CachedSpec(pidType = PID_TYPE_MARKET)
        Protocol<Product> { Product() }
            .common()
            .setParam("pid_type", PID_TYPE_MARKET)
            .setParam("market_list", IapV4NetworkCache.getCachedMarketUpdateDate(cachedSpec) ?: JSONArray())
            .request { product ->
                val response = product.response
                val result = response.toResultAPI("marketList")
                val marketList = if (result.isSuccess) {
                    IapV4NetworkCache.compareMarketList(cachedSpec, response.contentJSONObject.optJSONArray("market_list") ?: JSONArray())
                } else null
                LoggerImpl.d("[HiveIAP] marketList: $result $marketList")
                listener(result, marketList)
            }
    }

    /**
     * requestJSONObject holds the market's products under market_product_list. A product the
     * server answers in a form IAPV4Product rejects (no display price) is left out.
     */
    fun product(pidType: String, requestJSONObject: JSONObject, listener: (ResultAPI, Product, ArrayList<IAPV4Product>?) -> Unit) {
        val cachedSpec = IapV4NetworkCache.CachedSpec(pidType = pidType)
        IapV4NetworkCache.compareMarketProducts(cachedSpec, requestJSONObject)
        Protocol<Product> { Product() }
            .common()
            .setParam("pid_type", pidType)
            .setParam(HiveKeys.KEY_market_product_list, requestJSONObject.optJSONArray(HiveKeys.KEY_market_product_list.value))
            .setParam("update_date", IapV4NetworkCache.getCachedProductUpdateDate(cachedSpec) ?: "")
            .request { product ->
                val response = product.response
                val result = response.toResultAPI("product")
                var productList: ArrayList<IAPV4Product>? = null
                if (result.isSuccess) {
                    val content = response.contentJSONObject
                    val products = IapV4NetworkCache.compareProductProducts(
                        cachedSpec, content.optJSONArray("product_list"), content.optString("update_date")
                    ) ?: JSONArray()
                    productList = ArrayList()
                    for (i in 0 until products.length()) {
                        runCatching { IAPV4Product(products.get(i).toString()) }
                            .onSuccess { productList.add(it) }
                            .onFailure { LoggerImpl.w("[HiveIAP] product skipped: $it") }
                    }
                }
                listener(result, product, productList)
            }
    }

    /**
     * Reports a paid purchase with its receipt.
     */
    fun purchase(receipt: IAPV4Receipt, listener: (ResultAPI) -> Unit) {
        Protocol<Purchase> { Purchase() }
            .common()
            .setParam(HiveKeys.KEY_market_id, receipt.type.value)
            .setParam(HiveKeys.KEY_hiveiap_receipt, receipt.hiveiapReceipt)
            .setParam(HiveKeys.KEY_market_pid, receipt.product.marketPid)
            .setParam(HiveKeys.KEY_price, receipt.product.price)
            .setParam(HiveKeys.KEY_currency, receipt.product.currency)
            .setParam(HiveKeys.KEY_request_type, if (receipt.isRestore) 2 else 1)
            .setParam(HiveKeys.KEY_request_time_ms, HiveTime.getHiveTimeTimestamp().time)
            .setParam(HiveKeys.KEY_purchase_vid, receipt.account.vid)
            .setParam(HiveKeys.KEY_iap_payload, receipt.iapPayload)
            .request { purchase -> listener(purchase.response.toResultAPI("purchase")) }
    }
}
