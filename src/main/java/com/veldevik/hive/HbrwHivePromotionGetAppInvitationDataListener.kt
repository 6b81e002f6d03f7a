package com.veldevik.hive

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.veldevik.SdkBinderCallback

/** Reports onAppInvitationData to the game: "success" or "fail" with {"result":..,"info":..}. */
class HbrwHivePromotionGetAppInvitationDataListener(private val callback: SdkBinderCallback) : Promotion.AppInvitationDataListener {
    override fun onAppInvitationData(result: ResultAPI, appInvitationData: Promotion.AppInvitationData?) {
        val json = HbrwHiveHelper.mergeResultWithInfo(result, appInvitationData?.toJson())
        callback.onFinish(if (result.isSuccess) "success" else "fail", json.toString())
    }
}
