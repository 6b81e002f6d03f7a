package com.veldevik.hive

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.veldevik.SdkBinderCallback

/** Reports purchaseSubscriptionUpdate to the game: "success" or "fail" with {"result":..,"info":receipt}; no "info" when unpaid. */
class HbrwHiveBillingPurchaseSubscriptionUpdateListener(private val callback: SdkBinderCallback) : IAPV4.IAPV4PurchaseListener {
    override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) {
        val json = HbrwHiveHelper.mergeResultWithReceiptInfo(result, iapV4Receipt)
        callback.onFinish(if (result.isSuccess) "success" else "fail", json.toString())
    }
}
