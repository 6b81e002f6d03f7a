package com.galvivo.ui.common.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity

import com.galvivo.ui.ResourceIds
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.view.HiveAnimationButton

/**
 * The page over the whole screen, with a close button in the top corner.
 */
@SuppressLint("ViewConstructor")
class HiveFullscreenView(
    activity: Activity,
    data: HiveFullscreenViewData,
    listener: OnClosedListener?,
) : HiveView(activity, data, listener) {

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(spinner)
        val closeButton = HiveAnimationButton(activity).apply {
            setImageResource(ResourceIds.drawable.hive_default_popup_btn_close_up_dark)
            setOnAnimationResourcesId(ResourceIds.drawable.hive_default_popup_btn_close_up_dark)
            setOffAnimationResourcesId(ResourceIds.drawable.hive_default_popup_btn_close_down_dark)
            setOnClickedListener { close() }
        }
        val size = dpToPx(40)
        addView(closeButton, LayoutParams(size, size, Gravity.TOP or Gravity.END).apply {
            setMargins(0, dpToPx(8), dpToPx(8), 0)
        })
        loadPage()
    }
}
