package com.veldevik.hive

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.veldevik.SdkBinderCallback

/** Reports onPromotionShare to the game: "success" or "fail" with {"result":..,"info":..}. */
class HbrwHivePromotionShowUAShareListener(private val callback: SdkBinderCallback) : Promotion.PromotionShareListener {
    override fun onPromotionShare(result: ResultAPI) {
        val json = HbrwHiveHelper.mergeResultWithInfo(result)
        callback.onFinish(if (result.isSuccess) "success" else "fail", json.toString())
    }
}
