package com.veldevik.hive

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.veldevik.SdkBinderCallback

/** Reports onPromotionView to the game: "success" or "fail" with {"result":..,"info":..}. */
class HbrwHivePromotionViewListener(private val callback: SdkBinderCallback) : Promotion.PromotionViewListener {
    override fun onPromotionView(result: ResultAPI, promotionEventType: Promotion.PromotionViewResultType?) {
        val json = HbrwHiveHelper.mergeResultWithInfo(result, promotionEventType?.name)
        callback.onFinish(if (result.isSuccess) "success" else "fail", json.toString())
    }
}
