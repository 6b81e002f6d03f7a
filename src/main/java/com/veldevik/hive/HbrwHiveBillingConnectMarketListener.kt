package com.veldevik.hive

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.veldevik.SdkBinderCallback
import org.json.JSONArray

/** Reports marketConnect to the game: "success" or "fail" with {"result":..,"info":[market names]}. */
class HbrwHiveBillingConnectMarketListener(private val callback: SdkBinderCallback) : IAPV4.IAPV4MarketInfoListener {
    override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
        val info = iapV4TypeList?.let { list -> JSONArray(list.map { it.name }) }
        val json = HbrwHiveHelper.mergeResultWithInfo(result, info)
        callback.onFinish(if (result.isSuccess) "success" else "fail", json.toString())
    }
}
