package com.veldevik.hive

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.veldevik.SdkBinderCallback

/** Reports restoreSubscription to the game: "success" or "fail" with {"result":..,"info":[receipts]}; no "info" when nothing is owned. */
class HbrwHiveBillingRestoreSubscriptionListener(private val callback: SdkBinderCallback) : IAPV4.IAPV4RestoreListener {
    override fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4.IAPV4Receipt>?) {
        val json = HbrwHiveHelper.mergeResultWithReceiptInfo(result, iapv4ReceiptList)
        callback.onFinish(if (result.isSuccess) "success" else "fail", json.toString())
    }
}
