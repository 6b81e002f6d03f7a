package com.veldevik.hive

import com.veldevik.SdkBinderCallback
import com.galvivo.Push
import com.galvivo.ResultAPI
import org.json.JSONObject

/**
 * Answers "success" or "fail" with the foreground push setting as info.
 */
class PushSettingCallback(private val callback: SdkBinderCallback) : Push.PushSettingListener {
    override fun onPushSetting(result: ResultAPI, pushSetting: Push.PushSetting) {
        val info = JSONObject()
            .put("isRemotePushEnabledWhileRunning", pushSetting.isRemotePushEnabledWhileRunning)
            .put("isLocalPushEnabledWhileRunning", pushSetting.isLocalPushEnabledWhileRunning)
        val resultJson = HbrwHiveHelper.mergeResultWithInfo(result, info)
        callback.onFinish(if (result.isSuccess()) "success" else "fail", resultJson.toString())
    }
}
