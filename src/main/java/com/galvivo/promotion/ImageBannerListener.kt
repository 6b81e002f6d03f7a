/*
 * Reports image banner events to the server: a finished load sends an open log, and a touch sends
 * a click log whose callback then opens the banner's landing link.
 */
package com.galvivo.promotion

import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewImageBanner
import org.json.JSONObject

class ImageBannerListener: PromotionViewImageBanner.PromotionViewImageBannerListener {
    override fun onLoadingComplete(webviewInfo: PromotionView.WebViewInfo) {
        // Converts the view's info to the network type by round-tripping it through its JSON
        // string form.
        val networkWebviewInfo = PromotionNetwork.WebViewInfo(JSONObject(webviewInfo.toString()))
        PromotionNetwork.newsLogOpenAPI(networkWebviewInfo, LoadingCompleteLogCallback)
    }

    override fun onTouch(webviewInfo: PromotionView.WebViewInfo) {
        val networkWebviewInfo = PromotionNetwork.WebViewInfo(JSONObject(webviewInfo.toString()))
        PromotionNetwork.newsLogClickAPI(networkWebviewInfo, TouchLogCallback(webviewInfo))
    }

}
