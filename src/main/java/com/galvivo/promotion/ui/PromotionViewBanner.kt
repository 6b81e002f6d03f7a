package com.galvivo.promotion.ui

import android.app.Activity

/**
 * A banner promotion shown as a web page. Its "do not show again" choice holds for
 * dontShowAgainPeriod days (the dialog keeps that period; -1 means for today).
 */
class PromotionViewBanner(
    activity: Activity,
    webViewInfo: WebViewInfo,
    showAlways: String,
    val dontShowAgainPeriod: Int
) : PromotionView(activity, webViewInfo, showAlways)
