package com.galvivo.promotion

import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

object InitializeOfferwallStateCallback: (com.galvivo.protocol.promotionv2.Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(init: com.galvivo.protocol.promotionv2.Init, requestId: Int, newWebViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        val LOG_TAG = "[Promotion::initialize]"

        if (init.response.isFailure) {
            LoggerImpl.w("$LOG_TAG request failed")
            return
        }

        LoggerImpl.i("$LOG_TAG success")

        // Only the first entry, if any, is checked, and its state is saved only
        // when that entry is an offerwall view.
        if (newWebViewInfoList.firstOrNull()?.typeWebView == com.galvivo.Promotion.PromotionWebviewType.OFFERWALL.value) {
            Property.INSTANCE.setValue("promotion.offerwall_state", newWebViewInfoList.get(0)!!.state.toString())
            Property.INSTANCE.writeProperties()
        }

    }
}
