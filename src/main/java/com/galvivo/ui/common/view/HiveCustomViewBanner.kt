package com.galvivo.ui.common.view

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.effect.setTouchEffect

/**
 * The page in a frame, with previous, next, refresh and close buttons on a bar below it, coloured
 * by the data's appearance.
 */
@SuppressLint("ViewConstructor")
class HiveCustomViewBanner(
    activity: Activity,
    data: HiveCustomViewBannerData,
    listener: OnClosedListener?,
) : HiveView(activity, data, listener) {

    /**
     * Colours as "#RRGGBB": the frame and the active buttons, the button bar, and the buttons
     * that cannot act.
     */
    data class ViewAppearance(
        val frameColor: String,
        val navbarColor: String,
        val navbarButtonInactiveColor: String,
    )

    private val frameColor = Color.parseColor(data.appearance.frameColor)
    private val inactiveColor = Color.parseColor(data.appearance.navbarButtonInactiveColor)
    private val btnPrev = navButton(android.R.drawable.ic_media_previous) { if (webView.canGoBack()) webView.goBack() }
    private val btnNext = navButton(android.R.drawable.ic_media_next) { if (webView.canGoForward()) webView.goForward() }
    private val btnRefresh = navButton(android.R.drawable.ic_menu_rotate) { webView.reload() }
    private val btnClose = navButton(android.R.drawable.ic_menu_close_clear_cancel) { close() }

    init {
        val border = dpToPx(3)
        val frame = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(frameColor)
            setPadding(border, border, border, border)
        }
        frame.addView(FrameLayout(activity).apply {
            addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            addView(spinner)
        }, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        val navbar = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(Color.parseColor(data.appearance.navbarColor))
            listOf(btnPrev, btnNext, btnRefresh, btnClose).forEach {
                addView(it, LinearLayout.LayoutParams(0, dpToPx(44), 1f))
            }
        }
        frame.addView(navbar, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val margin = dpToPx(24)
        addView(frame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            setMargins(margin, margin, margin, margin)
        })
        onHistoryChanged()
        loadPage()
    }

    private fun navButton(icon: Int, onClick: () -> Unit) = ImageView(activity).apply {
        setImageResource(icon)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        setTouchEffect { onClick() }
    }

    override fun onHistoryChanged() {
        setActive(btnPrev, webView.canGoBack())
        setActive(btnNext, webView.canGoForward())
        setActive(btnRefresh, true)
        setActive(btnClose, true)
    }

    private fun setActive(button: ImageView, active: Boolean) {
        button.isEnabled = active
        button.setColorFilter(if (active) frameColor else inactiveColor)
    }
}
