/*
 * Shows a promotion web page inside a framed banner with previous, next, refresh and close
 * buttons. onCreateView inflates the banner layout, shows the page, then wires the buttons.
 * Buttons are tinted and given click handlers from the appearance colors in mWebViewInfo. A
 * history listener then enables or disables the buttons from the web view's back/forward list and
 * the inherited backUrlIndex and forwardUrlIndex.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.galvivo.core.webview.HiveWebView
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

public class PromotionCustomViewBanner : PromotionView {
    /**
     * Assigned in onCreateWebView. The button handlers and the history listener read it, so they
     * must not fire before that assignment.
     */
    private lateinit var myWebView: HiveWebView

    // Navigation Buttons
    internal lateinit var btnPrev: ImageView
    internal lateinit var btnNext: ImageView
    internal lateinit var btnRefresh: ImageView
    internal lateinit var btnClose: ImageView

    public constructor(activity: Activity, url: String) : super(activity, url)

    public constructor(
        activity: Activity,
        webViewInfo: WebViewInfo,
        showAlways: String
    ) : super(activity, webViewInfo, showAlways)

    /**
     * The inflated layout must contain both containers and all four buttons, or the non-null
     * assertions throw.
     */
    private fun initButtons() {
        val bottomView = findViewById<LinearLayout>(Resource.getViewId(mActivity, "promotion_customview_v2_bottom"))!!
        val bgView = findViewById<LinearLayout>(Resource.getViewId(mActivity, "promotion_customview_v2_bg"))!!
        btnPrev = findViewById<ImageView>(Resource.getViewId(mActivity, "promotion_customview_v2_btn_prev"))!!
        btnNext = findViewById<ImageView>(Resource.getViewId(mActivity, "promotion_customview_v2_btn_next"))!!
        btnRefresh = findViewById<ImageView>(Resource.getViewId(mActivity, "promotion_customview_v2_btn_refresh"))!!
        btnClose = findViewById<ImageView>(Resource.getViewId(mActivity, "promotion_customview_v2_btn_close"))!!

        val appearance = mWebViewInfo.appearance
        // Without an appearance, the buttons still get their icons and the history listener, but
        // no tint and no click handlers.
        if (appearance != null) {
            // The background's current drawable must be a GradientDrawable or this cast throws.
            // Setting its color recolors the frame.
            val gradientDrawable = bgView.background.current as GradientDrawable
            gradientDrawable.setColor(Color.parseColor(appearance.frameColor))
            bottomView.setBackgroundColor(Color.parseColor(appearance.navbarColor))
            btnPrev.setColorFilter(Color.parseColor(appearance.frameColor))
            btnNext.setColorFilter(Color.parseColor(appearance.frameColor))
            btnRefresh.setColorFilter(Color.parseColor(appearance.frameColor))
            btnClose.setColorFilter(Color.parseColor(appearance.frameColor))

            btnPrev.setTouchEffect(
                pressColor = Color.parseColor(appearance.frameColor)
            ) {
                // A backUrlIndex of 0 means there is no step to take, so the tap does nothing.
                // Otherwise the web view moves by backUrlIndex entries.
                if (backUrlIndex != 0) myWebView.goBackOrForward(backUrlIndex)
            }

            btnNext.setTouchEffect(
                pressColor = Color.parseColor(appearance.frameColor)
            ) {
                if (forwardUrlIndex != 0) myWebView.goBackOrForward(forwardUrlIndex)
            }

            btnRefresh.setTouchEffect(
                pressColor = Color.parseColor(appearance.frameColor)
            ) {
                myWebView.reload()
            }

            btnClose.setTouchEffect(
                pressColor = Color.parseColor(appearance.frameColor)
            ) {
                // Clearing the history listener first stops any further button updates once
                // closing has begun.
                if (mWebViewHistoryListener != null) mWebViewHistoryListener = null
                this.buttonClickedListener?.onClose()
            }
        }

        btnPrev.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_prev_vector"))
        btnNext.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_next_vector"))
        btnRefresh.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_refresh_vector"))
        btnClose.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_close_vector"))

        // Rules for button state: with an empty history, only refresh is enabled. On the embedded
        // error page, all three are disabled. Otherwise, prev and next are enabled when their
        // index is nonzero, and refresh stays enabled.
        mWebViewHistoryListener = object : PromotionWebViewHistoryListener {
            override fun checkHistoryAndUpdateButtons() {
                // copyBackForwardList returns a snapshot, so the current index and item read below
                // stay consistent with each other.
                val webBackForwardList = myWebView.copyBackForwardList()
                if (webBackForwardList.size == 0) {
                    updateButtons(btnPrev, false)
                    updateButtons(btnNext, false)
                    updateButtons(btnRefresh, true)
                } else {
                    val item = webBackForwardList.getItemAtIndex(webBackForwardList.currentIndex)
                    if (item != null && item.url.contains("hive_error_embed.html")) {
                        updateButtons(btnPrev, false)
                        updateButtons(btnNext, false)
                        updateButtons(btnRefresh, false)
                    } else {
                        if (backUrlIndex == 0) updateButtons(btnPrev, false)
                        else updateButtons(btnPrev, true)
                        if (forwardUrlIndex == 0) updateButtons(btnNext, false)
                        else updateButtons(btnNext, true)
                        updateButtons(btnRefresh, true)
                    }
                }
            }
        }
    }

    /**
     * Enabled buttons take the frame color and disabled ones the inactive nav-button color, both
     * read fresh from the current appearance.
     */
    private fun updateButtons(view: ImageView, isEnabled: Boolean) {
        view.isEnabled = isEnabled
        if (isEnabled) {
            val appearance = mWebViewInfo.appearance
            appearance?.frameColor?.let { view.setColorFilter(Color.parseColor(it)) }
        } else {
            val appearance = mWebViewInfo.appearance
            appearance?.navbarButtonInactiveColor?.let { view.setColorFilter(Color.parseColor(it)) }
        }
    }

    override fun onCreateView(url: String) {
        // Inflating with this view as the root attaches the layout to it and returns the view
        // itself, which is why the result can be cast to PromotionView.
        mRoot = View.inflate(mActivity, Resource.getLayoutId(mActivity, "promotion_customview_v2_banner"), this) as PromotionView

        showWebView(url)

        // Runs after inflation because its findViewById lookups need the inflated layout.
        initButtons()
    }

    override fun onCreateWebView(): HiveWebView {
        val webView = findViewById<HiveWebView>(Resource.getViewId(mActivity, "promotion_customview_v2_webview"))!!
        this.myWebView = webView

        // Fills the inherited spinner and loading-bar fields from this layout.
        promotion_view_spinner = findViewById<ProgressBar>(Resource.getViewId(mActivity, "promotion_view_spinner"))!!
        promotion_customview_loading_progress = findViewById<ProgressBar>(Resource.getViewId(mActivity, "promotion_customview_v2_loadingbar"))!!

        return webView
    }
}
