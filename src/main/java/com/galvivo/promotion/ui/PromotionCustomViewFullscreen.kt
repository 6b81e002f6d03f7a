/*
 * Shows a promotion page in a full-screen web view with a bottom bar of back, forward, refresh and
 * close buttons. onCreateView inflates the layout and calls showWebView before initButtons. The
 * button handlers and the history listener all act on myWebView, the view that onCreateWebView
 * looks up and returns. The history listener reads the back-forward list to decide which buttons
 * are usable, and updateButtons tints each one to match. Close drops that listener and reports
 * through buttonClickedListener.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.graphics.Color
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.galvivo.core.webview.HiveWebView
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

/**
 * Promotion webView 화면
 */
class PromotionCustomViewFullscreen : PromotionView {

    /**
     * Bottom-bar buttons, assigned in initButtons; they are lateinit, so reading them before
     * onCreateView has run throws.
     */
    internal lateinit var  btnPrev: ImageView
    internal lateinit var  btnNext: ImageView
    internal lateinit var  btnRefresh: ImageView
    internal lateinit var  btnClose: ImageView


    /**
     * Found in onCreateWebView; every button handler and the history listener work through it.
     */
    private lateinit var myWebView : HiveWebView

    constructor(activity: Activity, url: String) : super(activity, url)

    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) :
                    super(activity, webViewInfo, showAlways)


    private fun initButtons() {

        // Views are looked up by name through Resource, so the inflated layout must contain each
        // of these names.
        val navigationBar = findViewById<LinearLayout>(Resource.getViewId(mActivity, "promotion_customview_v2_bottom"))

        btnPrev = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_prev"))!!
        btnNext = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_next"))!!
        btnRefresh = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_refresh"))!!
        btnClose = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_close"))!!

        val appearance = mWebViewInfo.appearance
        // Colors and touch actions are applied only when the info carries an appearance; without
        // one the buttons get icons but no touch handlers.
        if(appearance != null) {
            navigationBar?.setBackgroundColor(Color.parseColor(appearance.navbarColor))
            btnPrev.setColorFilter(Color.parseColor(appearance.frameColor))
            btnNext.setColorFilter(Color.parseColor(appearance.frameColor))
            btnRefresh.setColorFilter(Color.parseColor(appearance.frameColor))
            btnClose.setColorFilter(Color.parseColor(appearance.frameColor))

            btnPrev.setTouchEffect(originColor = Color.parseColor(appearance.frameColor)) {
                // A zero backUrlIndex is treated as no page to go back to; any other value is
                // passed as the step count to goBackOrForward.
                if (backUrlIndex != 0) {
                    myWebView.goBackOrForward(backUrlIndex)
                }
            }

            btnNext.setTouchEffect(originColor = Color.parseColor(appearance.frameColor)) {
                if (forwardUrlIndex != 0) {
                    myWebView.goBackOrForward(forwardUrlIndex)
                }
            }

            btnRefresh.setTouchEffect(originColor = Color.parseColor(appearance.frameColor)) {
                myWebView.reload()
            }

            btnClose.setTouchEffect(originColor = Color.parseColor(appearance.frameColor)) {
                // Drops the history listener before notifying the optional close listener.
                if (mWebViewHistoryListener != null) {
                    mWebViewHistoryListener = null
                }
                buttonClickedListener?.onClose()
            }
        }

        // Icons are set outside the appearance check, so every button gets one whatever the
        // appearance.
        btnPrev.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_prev_vector"))
        btnNext.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_next_vector"))
        btnRefresh.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_refresh_vector"))
        btnClose.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_close_vector"))

        // Sets each button's state from the web view's current back-forward list.
        mWebViewHistoryListener = object : PromotionWebViewHistoryListener {
            override fun checkHistoryAndUpdateButtons() {
                val webViewHistoryItemList = myWebView.copyBackForwardList()
                // With an empty history, back and forward are disabled but refresh stays enabled.
                if (webViewHistoryItemList.getSize() == 0) {
                    updateButtons(btnPrev, false)
                    updateButtons(btnNext, false)
                    updateButtons(btnRefresh, true)
                    return
                }
                val historyItem = webViewHistoryItemList.getItemAtIndex(webViewHistoryItemList.getCurrentIndex())
                if (historyItem != null) {
                    // When the current entry's URL contains the error page name, all three buttons
                    // are disabled, refresh included.
                    if (historyItem.getUrl().contains("hive_error_embed.html")) {
                        updateButtons(btnPrev, false)
                        updateButtons(btnNext, false)
                        updateButtons(btnRefresh, false)
                        return
                    }
                }

                // Back and forward use the same zero checks as their touch handlers. For example,
                // backUrlIndex -1 enables back, while forwardUrlIndex 0 disables next.
                if (backUrlIndex == 0) {
                    updateButtons(btnPrev, false)
                } else {
                    updateButtons(btnPrev, true)
                }

                if (forwardUrlIndex == 0) {
                    updateButtons(btnNext, false)
                } else {
                    updateButtons(btnNext, true)
                }
                updateButtons(btnRefresh, true)
            }
        }
    }
    /**
     * Sets the enabled flag, then tints the icon with the appearance's frameColor when enabled or
     * navbarButtonInactiveColor when disabled.
     */
    private fun updateButtons(button: ImageView, enabled: Boolean) {
        button.isEnabled = enabled
        val appearance = mWebViewInfo.appearance ?: return
        if (enabled) {
            button.apply {
                setColorFilter(Color.parseColor(appearance?.frameColor));
            }
        } else {
            button.apply {
                setColorFilter(Color.parseColor(appearance?.navbarButtonInactiveColor));
            }
        }
    }


    /**
     * initButtons runs last because it looks up views in the freshly inflated layout and its
     * handlers use myWebView.
     */
    override fun onCreateView(url: String) {
        mRoot = inflate(
            mActivity,
            Resource.getLayoutId(mActivity, "promotion_customview_v2_full"), this
        ) as PromotionView
        showWebView(url)
        initButtons()
    }

    /**
     * Finds the web view and both progress bars in the inflated layout, stores the bars in
     * inherited fields and returns the web view.
     */
    override fun onCreateWebView(): HiveWebView {
        myWebView = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_webview"))!!
        promotion_view_spinner = findViewById<ProgressBar>(Resource.getViewId(mActivity, "promotion_view_spinner"))
        promotion_customview_loading_progress = findViewById<ProgressBar>(Resource.getViewId(mActivity, "promotion_customview_v2_loadingbar"))
        return myWebView
    }
}
