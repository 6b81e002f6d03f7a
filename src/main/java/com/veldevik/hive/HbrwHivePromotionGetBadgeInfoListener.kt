package com.veldevik.hive

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.veldevik.SdkBinderCallback

/** Reports onReceiveInfo to the game: "success" or "fail" with {"result":..,"info":..}. */
class HbrwHivePromotionGetBadgeInfoListener(private val callback: SdkBinderCallback) : Promotion.PromotionBadgeInfoListener {
    override fun onReceiveInfo(result: ResultAPI, badgeInfoList: ArrayList<Promotion.PromotionBadge>?) {
        val info = badgeInfoList?.let { list ->
            org.json.JSONArray().apply {
                list.forEach { put(org.json.JSONObject().put("target", it.target.value).put("contentsKey", it.contentsKey).put("badgeType", it.badgeType)) }
            }
        }
        val json = HbrwHiveHelper.mergeResultWithInfo(result, info)
        callback.onFinish(if (result.isSuccess) "success" else "fail", json.toString())
    }
}
