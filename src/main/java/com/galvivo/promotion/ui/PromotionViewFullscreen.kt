package com.galvivo.promotion.ui

import android.app.Activity

/** A promotion page over the whole dialog (the "classic" style). */
class PromotionViewFullscreen : PromotionView {
    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(activity, webViewInfo, showAlways)

    /** A page opened from another page: it has no "do not show again" choice. */
    constructor(activity: Activity, url: String, showAlways: Boolean) :
        super(activity, WebViewInfo(org.json.JSONObject().put("url", url)), if (showAlways) "off" else "on")
}
