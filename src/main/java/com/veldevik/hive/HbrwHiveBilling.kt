/*
 * Sends each in-app billing request to the matching IAPV4 call, wrapping the caller's
 * SdkBinderCallback in a listener made for that one operation. The class keeps no state and
 * returns nothing, so every result reaches the caller through those listeners.
 */
package com.veldevik.hive

import com.veldevik.SdkBinderCallback
import com.galvivo.IAPV4

class HbrwHiveBilling {
    fun connectMarket(callback: SdkBinderCallback) {
        IAPV4.marketConnect(HbrwHiveBillingConnectMarketListener(callback))
    }

    fun getProductInfo(callback: SdkBinderCallback) {
        IAPV4.getProductInfo(HbrwHiveBillingGetProductInfoListener(callback))
    }

    fun getSubscriptionProductInfo(callback: SdkBinderCallback) {
        IAPV4.getSubscriptionProductInfo(HbrwHiveBillingGetSubscriptionProductInfoListener(callback))
    }

    fun purchase(marketPid: String, payload: String, callback: SdkBinderCallback) {
        IAPV4.purchase(marketPid, payload, HbrwHiveBillingPurchaseListener(callback))
    }

    fun purchaseSubscriptionUpdate(marketPid: String, oldMarketPid: String?, callback: SdkBinderCallback) {
        // oldMarketPid may be null and is passed through as given; the third argument is always
        // null here.
        IAPV4.purchaseSubscriptionUpdate(marketPid, oldMarketPid, null, HbrwHiveBillingPurchaseSubscriptionUpdateListener(callback))
    }

    fun restore(callback: SdkBinderCallback) {
        IAPV4.restore(HbrwHiveBillingRestoreListener(callback))
    }

    fun restoreSubscription(callback: SdkBinderCallback) {
        IAPV4.restoreSubscription(HbrwHiveBillingRestoreSubscriptionListener(callback))
    }

    fun transactionFinish(marketPid: String, callback: SdkBinderCallback) {
        IAPV4.transactionFinish(marketPid, HbrwHiveBillingTransactionFinishListener(callback))
    }
}
