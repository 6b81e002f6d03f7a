package com.veldevik.hive

import com.veldevik.SdkBinderCallback
import com.galvivo.Push
import com.galvivo.ResultAPI
import org.json.JSONObject

/**
 * Answers "success" or "fail" with the registered push's noticeID, title, msg and after as info.
 */
class RegisterLocalPushCallback(private val callback: SdkBinderCallback) : Push.LocalPushListener {
    override fun onRegisterLocalPush(result: ResultAPI, localPush: Push.LocalPush) {
        val info = JSONObject()
            .put("noticeID", localPush.noticeID)
            .put("title", localPush.title)
            .put("msg", localPush.msg)
            .put("after", localPush.after)
        val resultJson = HbrwHiveHelper.mergeResultWithInfo(result, info)
        callback.onFinish(if (result.isSuccess()) "success" else "fail", resultJson.toString())
    }
}
