/*
 * Adapts PromotionImpl.generatePromotionViewPostData into a function object so the promotion
 * dialog can request post data.
 */
package com.galvivo.promotion

import com.galvivo.promotion.ui.PromotionView

object GeneratePostDataFunction: (PromotionView.WebViewInfo, String) -> String? {
    override fun invoke(webViewInfo: PromotionView.WebViewInfo, language: String): String? {
        return PromotionImpl.generatePromotionViewPostData(webViewInfo, language)
    }
}
