package com.veldevik.hive

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.veldevik.SdkBinderCallback

/** Reports onAppInvitationSenderInfo to the game: "success" or "fail" with {"result":..,"info":..}. */
class HbrwHivePromotionGetAppInvitationSenderInfoListener(private val callback: SdkBinderCallback) : Promotion.AppInvitationSenderInfoListener {
    override fun onAppInvitationSenderInfo(result: ResultAPI, appInvitationSenderInfo: Promotion.AppInvitationSenderInfo?) {
        val json = HbrwHiveHelper.mergeResultWithInfo(result, appInvitationSenderInfo?.toJson())
        callback.onFinish(if (result.isSuccess) "success" else "fail", json.toString())
    }
}
