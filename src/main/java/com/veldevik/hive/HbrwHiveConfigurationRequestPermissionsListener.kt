package com.veldevik.hive

import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.veldevik.SdkBinderCallback
import org.json.JSONArray
import org.json.JSONObject

/** Reports onRequestUserPermissions to the game: "success" or "fail" with {"result":..,"info":{"granted":[..],"denied":[..]}}. */
class HbrwHiveConfigurationRequestPermissionsListener(private val callback: SdkBinderCallback) :
    PlatformHelper.RequestUserPermissionsListener {
    override fun onRequestUserPermissions(result: ResultAPI, granted: List<String>, denied: List<String>) {
        val info = JSONObject().put("granted", JSONArray(granted)).put("denied", JSONArray(denied))
        val json = HbrwHiveHelper.mergeResultWithInfo(result, info)
        callback.onFinish(if (result.isSuccess) "success" else "fail", json.toString())
    }
}
