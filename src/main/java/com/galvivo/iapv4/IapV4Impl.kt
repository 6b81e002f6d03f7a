package com.galvivo.iapv4

import android.app.Activity
import android.content.Intent
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle
import callback.ResultListener
import org.json.JSONArray

/**
 * The IAP v4 module. marketConnect reads the app's market list from the server, selects the first
 * market whose module is present and hands every later call to that market's BaseMarketAPI.
 * Calls made before a market is selected are answered with -7 on the main thread.
 */
object IapV4Impl : HiveIapV4 {

    /**
     * The pids the server lists for one market, handed to the market backend on connect.
     */
    class IAPV4Market(
        private val marketPidList: List<String>,
        private val marketSubscriptionPidList: List<String>
    ) {
        fun getMarketPidList(): List<String> = marketPidList
        fun getMarketSubscriptionPidList(): List<String> = marketSubscriptionPidList
    }

    @Volatile
    private var marketAPI: BaseMarketAPI? = null

    @Volatile
    override var selectedMarket: IAPV4Type = IAPV4Type.NOT_SELECTED
        private set

    private var promotePurchaseMarketPid: String? = null

    override val accountUuid: String
        get() = HiveLifecycle.account.accountUuid

    /**
     * Forwards the activity events the market backend needs (the purchase flow's resume timeout,
     * closing the billing connection).
     */
    val activityLifecycle = object : OnActivityLifecycle() {
        override fun onResume(activity: Activity) { marketAPI?.onResume(activity) }
        override fun onPause(activity: Activity) { marketAPI?.onPause(activity) }
        override fun onDestroy(activity: Activity) { marketAPI?.onDestroy(activity) }
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            marketAPI?.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    override fun getVersionInfo(): Map<String, String> {
        val map = hashMapOf<String, String>()
        map[ModuleCheckName.hive_Iapv4] = "24.3.0"
        return map
    }

    private fun notConnected(api: String) =
        ResultAPI(-7, Code.IAPV4NotInitialized, "[HiveIAP] $api error: market is not connected. plz first marketConnect()")

    /**
     * The selected market's backend, or null after answering the caller through onMissing.
     */
    private fun withMarket(api: String, onMissing: (ResultAPI) -> Unit): BaseMarketAPI? {
        val market = marketAPI
        if (market == null) {
            LoggerImpl.w("[HiveIAP] $api: market is not connected")
            val result = notConnected(api)
            Android.runOnMainThread { onMissing(result) }
        }
        return market
    }

    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.i("[HiveIAP] marketConnect")
        IapV4Network.markets { result, marketList ->
            if (!result.isSuccess || marketList == null) {
                Android.runOnMainThread { listener.onIAPV4MarketInfo(result, null) }
                return@markets
            }
            // Markets the server lists and whose module this app carries, in the server's order.
            val available = ArrayList<Pair<IAPV4Type, IapV4Module>>()
            for (i in 0 until marketList.length()) {
                val type = IAPV4Type.findValue(marketList.optJSONObject(i)?.optInt("market_id") ?: 0)
                val module = IapV4Module.getMarket(type) ?: continue
                if (available.none { it.first == type }) available.add(type to module)
            }
            val types = ArrayList(available.map { it.first })
            // A market chosen before keeps its place while the server still lists it.
            val chosen = available.firstOrNull { it.first == selectedMarket } ?: available.firstOrNull()
            if (chosen == null) {
                LoggerImpl.w("[HiveIAP] marketConnect: no market available (server list: $marketList)")
                Android.runOnMainThread {
                    listener.onIAPV4MarketInfo(ResultAPI(-5, Code.IAPV4FailMarketConnect, "[HiveIAP] no available market"), types)
                }
                return@markets
            }
            val entry = (0 until marketList.length()).mapNotNull { marketList.optJSONObject(it) }
                .first { it.optInt("market_id") == chosen.first.value }
            val market = chosen.second.getMarketModuleInstance()
            market.market = IAPV4Market(entry.optJSONArray("market_pid_list").toList(), entry.optJSONArray("market_subs_pid_list").toList())
            selectedMarket = chosen.first
            marketAPI = market
            LoggerImpl.i("[HiveIAP] marketConnect selected: ${chosen.first}")
            market.marketConnect(listener)
        }
    }

    private fun JSONArray?.toList(): List<String> =
        this?.let { array -> (0 until array.length()).map { array.optString(it) }.filter { it.isNotBlank() } } ?: emptyList()

    override fun showMarketSelection(listener: IAPV4.IAPV4MarketInfoListener) {
        withMarket("showMarketSelection") { listener.onIAPV4MarketInfo(it, null) }?.showMarketSelection(listener)
    }

    override fun getMarketSDKVersion(type: IAPV4Type, sdkType: String?): String? {
        val versionInfo = IapV4Module.getMarket(type)?.getVersionInfo() ?: return null
        return if (sdkType != null) versionInfo[sdkType] else versionInfo.values.firstOrNull()
    }

    override fun getBalanceInfo(listener: IAPV4.IAPV4BalanceInfoListener) {
        withMarket("getBalanceInfo") { listener.onIAPV4Balance(it, 0) }?.getBalanceInfo(listener)
    }

    override fun showCharge(listener: IAPV4.IAPV4BalanceInfoListener) {
        withMarket("showCharge") { listener.onIAPV4Balance(it, 0) }?.showCharge(listener)
    }

    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        withMarket("getProductInfo") { listener.onIAPV4ProductInfo(it, null, 0) }?.getProductInfo(listener)
    }

    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        withMarket("getSubscriptionProductInfo") { listener.onIAPV4ProductInfo(it, null, 0) }?.getSubscriptionProductInfo(listener)
    }

    override fun getMarketProductInfo(marketPidList: ArrayList<String>?, listener: IAPV4.IAPV4ProductInfoListener) {
        withMarket("getMarketProductInfo") { listener.onIAPV4ProductInfo(it, null, 0) }?.getMarketProductInfo(marketPidList, listener)
    }

    override fun showInAppMessages(categoryId: Int, listener: ResultListener?) {
        withMarket("showInAppMessages") { listener?.invoke(-7) }?.showInAppMessages(categoryId, listener)
    }

    /**
     * Answers the pid set by setPromotePurchaseMarketPid once, then forgets it.
     */
    override fun checkPromotePurchase(listener: IAPV4.IAPV4CheckPromotePurchaseListener) {
        val marketPid = promotePurchaseMarketPid
        promotePurchaseMarketPid = null
        val result = if (marketPid.isNullOrBlank()) {
            ResultAPI(-1, Code.IAPV4EmptyParamMarketPID, "[HiveIAP] checkPromotePurchase: no promoted product")
        } else ResultAPI()
        Android.runOnMainThread { listener.onIAPV4CheckPromotePurchase(result, marketPid) }
    }

    override fun setPromotePurchaseMarketPid(marketPID: String) {
        promotePurchaseMarketPid = marketPID
    }

    override fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4.IAPV4PurchaseListener) {
        withMarket("purchase") { listener.onIAPV4Purchase(it, null) }?.purchase(marketPid, iapPayload, listener)
    }

    override fun purchaseSubscription(param: IAPV4.IAPV4PurchaseParam, listener: IAPV4.IAPV4PurchaseListener) {
        withMarket("purchaseSubscription") { listener.onIAPV4Purchase(it, null) }?.purchaseSubscription(param, listener)
    }

    /**
     * Buying back a refunded product is an ordinary purchase of it; the refund entry is settled by
     * the repayment flow's verify call.
     */
    override fun voidPurchase(marketPid: String, iapPayload: String?, refundIndex: Int, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] voidPurchase: $marketPid (refund $refundIndex)")
        purchase(marketPid, iapPayload, listener)
    }

    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        withMarket("transactionFinish") { listener.onIAPV4TransactionFinish(it, marketPid) }?.transactionFinish(marketPid, listener)
    }

    override fun voidTransactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        transactionFinish(marketPid, listener)
    }

    /**
     * Finishes the pids one after another and answers once with one result per pid, in order. An
     * empty list is answered with a single failure.
     */
    override fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4.IAPV4TransactionMultiFinishListener) {
        if (marketPidList.isEmpty()) {
            Android.runOnMainThread {
                listener.onIAPV4TransactionMultiFinish(
                    arrayListOf(ResultAPI(-1, Code.IAPV4EmptyParamMarketPID, "[HiveIAP] transactionMultiFinish: empty pid list")),
                    marketPidList
                )
            }
            return
        }
        val market = withMarket("transactionMultiFinish") { result ->
            listener.onIAPV4TransactionMultiFinish(ArrayList(marketPidList.map { result }), marketPidList)
        } ?: return
        val results = ArrayList<ResultAPI>()
        fun finishNext() {
            if (results.size == marketPidList.size) {
                Android.runOnMainThread { listener.onIAPV4TransactionMultiFinish(results, marketPidList) }
                return
            }
            market.transactionFinish(marketPidList[results.size], object : IAPV4.IAPV4TransactionFinishListener {
                override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) {
                    results.add(result)
                    finishNext()
                }
            })
        }
        finishNext()
    }

    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        withMarket("restore") { listener.onIAPV4Restore(it, null) }?.restore(listener)
    }

    override fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener) {
        withMarket("restoreSubscription") { listener.onIAPV4Restore(it, null) }?.restoreSubscription(listener)
    }

    override fun voidRestore(listener: IAPV4.IAPV4RestoreListener) {
        restore(listener)
    }

    /**
     * A paid purchase is reported to the server before the listener hears of it; a failed report
     * is logged and does not change the purchase's result. Answers on the main thread.
     */
    fun onPurchaseFinish(result: ResultAPI, receipt: IAPV4Receipt?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] onPurchaseFinish: $result")
        if (result.isSuccess && receipt != null) {
            IapV4Network.purchase(receipt) { purchaseResult ->
                if (!purchaseResult.isSuccess) LoggerImpl.w("[HiveIAP] purchase report failed: $purchaseResult")
                Android.runOnMainThread { listener.onIAPV4Purchase(result, receipt) }
            }
        } else {
            Android.runOnMainThread { listener.onIAPV4Purchase(result, receipt) }
        }
    }

    fun onTransactionFinish(result: ResultAPI, marketPid: String, receipt: IAPV4Receipt?, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.i("[HiveIAP] onTransactionFinish($marketPid): $result${receipt?.let { ", ${it.uniqueId}" } ?: ""}")
        Android.runOnMainThread { listener.onIAPV4TransactionFinish(result, marketPid) }
    }

    fun onRestoreFinish(result: ResultAPI, receiptList: List<IAPV4Receipt>?, listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.i("[HiveIAP] onRestoreFinish: $result (${receiptList?.size ?: 0})")
        Android.runOnMainThread { listener.onIAPV4Restore(result, receiptList?.let { ArrayList(it) }) }
    }
}
