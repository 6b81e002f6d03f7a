package com.galvivo.promotion.ui

/**
 * Told by PromotionView each time its web view's history changes, after backUrlIndex and
 * forwardUrlIndex are updated, so a view can enable or disable its navigation buttons.
 */
interface PromotionWebViewHistoryListener {
    fun checkHistoryAndUpdateButtons()
}
