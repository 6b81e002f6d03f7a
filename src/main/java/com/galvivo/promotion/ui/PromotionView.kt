package com.galvivo.promotion.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import org.json.JSONObject

/**
 * Base of the promotion views: one web page (or, for subclasses, other content) shown inside the
 * promotion dialog. Non-http(s) links are handed to schemeEventFunc as a Scheme; the close action
 * and the "do not show again" action are reported through buttonClickedListener.
 */
open class PromotionView : FrameLayout {

    interface ButtonClickedListener {
        fun onClose()
        fun onForce(type: String, pid: Int)
    }

    /**
     * One promotion as the server's init answer describes it ("webview" entry). toString() gives
     * the entry's JSON back, so it can be parsed again.
     */
    open class WebViewInfo(val json: JSONObject) {
        val pid: Int = json.optInt("pid")
        val url: String = json.optString("url")
        val style: String = json.optString("style")
        val typeWebView: String = json.optString("type_webview")
        val typeCamp: String = json.optString("type_camp")
        val state: String = json.optString("state")
        val appearance: Appearance? = json.optJSONObject("appearance")?.let { Appearance(it) }
        val webBanner: WebBanner? = json.optJSONObject("web_banner")?.let { WebBanner(it) }
        val bannerDetail: BannerDetail? = json.optJSONObject("banner_detail")?.let { BannerDetail(it) }

        class Appearance(json: JSONObject) {
            val type: String? = json.optString("type").ifBlank { null }
            val frameColor: String = json.optString("frame_color", "#FFFFFF")
            val navbarColor: String = json.optString("navbar_color", "#000000")
            val navbarButtonInactiveColor: String = json.optString("navbar_button_inactive_color", "#808080")
        }

        class WebBanner(json: JSONObject) {
            val use: Int = json.optInt("use")
        }

        class BannerDetail(json: JSONObject) {
            val image: String = json.optString("image")
            val bannerLink: String = json.optString("banner_link")
            val interworkUrl: String = json.optString("interwork_url")
        }

        override fun toString(): String = json.toString()
    }

    val mActivity: Activity
    var mWebViewInfo: WebViewInfo
    val mShowAlways: String
    var mRoot: PromotionView? = null
    var webView: HiveWebView? = null
    var promotion_view_spinner: ProgressBar? = null
    var promotion_customview_loading_progress: ProgressBar? = null
    var backUrlIndex = 0
    var forwardUrlIndex = 0
    var mWebViewHistoryListener: PromotionWebViewHistoryListener? = null
    var buttonClickedListener: ButtonClickedListener? = null
    var schemeEventFunc: ((Scheme) -> Boolean)? = null
    var mPostdata: String? = null
    var promotionWebChromeClient: WebChromeClient? = null

    constructor(activity: Activity, url: String) : super(activity) {
        mActivity = activity
        mWebViewInfo = WebViewInfo(JSONObject().put("url", url))
        mShowAlways = "on"
    }

    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(activity) {
        mActivity = activity
        mWebViewInfo = webViewInfo
        mShowAlways = showAlways
    }

    fun setOnButtonClickedListener(listener: ButtonClickedListener) {
        buttonClickedListener = listener
    }

    fun show() {
        removeAllViews()
        onCreateView(mWebViewInfo.url)
    }

    /** Builds the view again, for instance after a configuration change. */
    fun reCreate() {
        show()
    }

    /**
     * Default content: the page over the whole view, with a close button and, when not forced,
     * a "do not show again today" button.
     */
    open fun onCreateView(url: String) {
        mRoot = this
        showWebView(url)
        addButton("X", Gravity.TOP or Gravity.END) { buttonClickedListener?.onClose() }
        if (mShowAlways == "off") {
            addButton(mActivity.getString(android.R.string.cancel), Gravity.BOTTOM or Gravity.START) {
                buttonClickedListener?.onForce(mWebViewInfo.typeWebView, mWebViewInfo.pid)
                buttonClickedListener?.onClose()
            }
        }
    }

    protected fun addButton(text: String, gravity: Int, onClick: () -> Unit): TextView =
        TextView(mActivity).apply {
            this.text = text
            setTextColor(Color.WHITE)
            setBackgroundColor(0x80000000.toInt())
            setPadding(24, 16, 24, 16)
            setOnClickListener { onClick() }
            this@PromotionView.addView(this, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity))
        }

    /** The web view the page is shown in; subclasses with a layout look theirs up instead. */
    open fun onCreateWebView(): HiveWebView = HiveWebView(mActivity).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun showWebView(url: String) {
        val view = onCreateWebView()
        webView = view
        view.settings.javaScriptEnabled = true
        promotionWebChromeClient?.let { view.webChromeClient = it }
        view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                promotion_view_spinner?.visibility = View.VISIBLE
                promotion_customview_loading_progress?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                promotion_view_spinner?.visibility = View.GONE
                promotion_customview_loading_progress?.visibility = View.GONE
            }

            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                backUrlIndex = if (view.canGoBack()) -1 else 0
                forwardUrlIndex = if (view.canGoForward()) 1 else 0
                mWebViewHistoryListener?.checkHistoryAndUpdateButtons()
            }
        }
        val postData = mPostdata
        if (postData != null) view.postUrl(url, postData.toByteArray()) else view.loadUrl(url)
    }

    /** A link outside http(s) is a scheme for the SDK; true when it was taken. */
    private fun handleUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme == "http" || uri.scheme == "https") return false
        val parameter = mutableMapOf<String, String>()
        for (name in uri.queryParameterNames) {
            uri.getQueryParameter(name)?.let { parameter[name] = it }
        }
        return schemeEventFunc?.invoke(Scheme(uri.scheme, uri.host, uri.path, parameter, url)) ?: false
    }
}
