package com.veldevik.hive

import com.veldevik.SdkBinderCallback
import com.galvivo.Push
import com.galvivo.ResultAPI
import org.json.JSONObject

/**
 * Answers "success" or "fail" with {"result":{..},"info":{"isAgreeNotice":..,"isAgreeNight":..}}.
 */
class GetRemotePushCallback(private val callback: SdkBinderCallback) : Push.RemotePushListener {
    override fun onPushToken(result: ResultAPI, remotePush: Push.RemotePush) {
        val info = JSONObject()
            .put("isAgreeNotice", remotePush.isAgreeNotice)
            .put("isAgreeNight", remotePush.isAgreeNight)
        val resultJson = HbrwHiveHelper.mergeResultWithInfo(result, info)
        callback.onFinish(if (result.isSuccess()) "success" else "fail", resultJson.toString())
    }
}
