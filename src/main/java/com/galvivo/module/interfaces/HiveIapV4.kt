/*
 * Declares the in-app purchase module contract: connecting to or choosing a market, reading
 * product and balance info, and buying, finishing and restoring transactions. Among the functions,
 * only getMarketSDKVersion returns a value directly; the rest report through IAPV4 listeners or,
 * for showInAppMessages, an optional ResultListener. Normal and subscription flows have parallel
 * methods. Purchase, transaction finish and restore each have a void-prefixed variant that takes
 * the same listener type.
 */
package com.galvivo.module.interfaces

import com.galvivo.IAPV4
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import java.util.ArrayList
import callback.ResultListener

public interface HiveIapV4 : HiveModule {
    override fun getHiveModuleName(): String
        = HiveModuleName.IapV4

    val selectedMarket: IAPV4.IAPV4Type
    val accountUuid: String
    fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener)
    fun showMarketSelection(listener: IAPV4.IAPV4MarketInfoListener)
    /**
     * sdkType defaults to null, so callers may query by market type alone; the returned version is
     * nullable.
     */
    fun getMarketSDKVersion(type: IAPV4.IAPV4Type, sdkType: String? = null): String?
    fun getBalanceInfo(listener: IAPV4.IAPV4BalanceInfoListener)
    fun showCharge(listener: IAPV4.IAPV4BalanceInfoListener)
    fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener)
    fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener)
    fun showInAppMessages(categoryId: Int, listener: ResultListener? = null)
    fun checkPromotePurchase(listener: IAPV4.IAPV4CheckPromotePurchaseListener)
    fun setPromotePurchaseMarketPid(marketPID: String)
    fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4.IAPV4PurchaseListener)
    fun purchaseSubscription(param: IAPV4.IAPV4PurchaseParam, listener: IAPV4.IAPV4PurchaseListener)
    fun voidPurchase(marketPid: String, iapPayload: String?, refundIndex: Int, listener: IAPV4.IAPV4PurchaseListener)
    fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener)
    fun voidTransactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener)
    /**
     * Finishes several market PIDs in one call and reports through a multi-finish listener.
     */
    fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4.IAPV4TransactionMultiFinishListener)
    fun restore(listener: IAPV4.IAPV4RestoreListener)
    fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener)
    fun getMarketProductInfo(marketPidList: ArrayList<String>?, listener: IAPV4.IAPV4ProductInfoListener)
    fun voidRestore(listener: IAPV4.IAPV4RestoreListener)
}
