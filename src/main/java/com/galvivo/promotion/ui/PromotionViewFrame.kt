package com.galvivo.promotion.ui

import android.app.Activity
import android.widget.FrameLayout

/** A promotion page in a frame inset from the dialog's edges. */
class PromotionViewFrame(activity: Activity, url: String) : PromotionView(activity, url) {
    override fun onCreateView(url: String) {
        val inset = (resources.displayMetrics.density * 24).toInt()
        setPadding(inset, inset, inset, inset)
        super.onCreateView(url)
    }
}
