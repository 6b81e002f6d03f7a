package com.veldevik.hive

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.veldevik.SdkBinderCallback
import org.json.JSONObject

/** Reports transactionFinish to the game: "success" or "fail" with {"result":..,"info":{"marketPid":..}}. */
class HbrwHiveBillingTransactionFinishListener(private val callback: SdkBinderCallback) : IAPV4.IAPV4TransactionFinishListener {
    override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) {
        val json = HbrwHiveHelper.mergeResultWithInfo(result, JSONObject().put("marketPid", marketPid))
        callback.onFinish(if (result.isSuccess) "success" else "fail", json.toString())
    }
}
