package com.galvivo.ui.common.view

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.view.Gravity
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.galvivo.core.Logger
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.ui.common.model.HiveViewData
import com.galvivo.ui.common.model.OnClosedListener

/**
 * The content a HiveUi puts into its activity: a web view on data's page, with a spinner while a
 * page loads. Closing (its close button, or back with no page to go back to) tells the listener
 * once and finishes the activity.
 */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
abstract class HiveView(
    protected val activity: Activity,
    protected val data: HiveViewData,
    private val listener: OnClosedListener?,
) : FrameLayout(activity) {

    private var closed = false

    protected val webView: HiveWebView = HiveWebView(activity).apply {
        settings.javaScriptEnabled = true
        webViewClient = object : HiveWebViewClient(data.schemeHandler) {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                spinner.visibility = VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                spinner.visibility = GONE
                onHistoryChanged()
            }

            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                onHistoryChanged()
            }
        }
        data.chromeClient?.let { webChromeClient = it }
    }

    protected val spinner = ProgressBar(activity).apply {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    /**
     * Posts postData to the page when there is any, else loads it plainly.
     */
    protected fun loadPage() {
        if (data.postData.isNotEmpty()) webView.postUrl(data.url, data.postData.toByteArray())
        else webView.loadUrl(data.url)
    }

    /**
     * Called when the web view's back/forward history may have changed.
     */
    protected open fun onHistoryChanged() {}

    protected fun dpToPx(dp: Int) = (dp * resources.displayMetrics.density).toInt()

    fun close() {
        if (closed) return
        closed = true
        Logger.d("[HiveView] close()")
        listener?.onClosed()
        activity.finish()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                if (webView.canGoBack()) webView.goBack() else close()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDetachedFromWindow() {
        webView.stopLoading()
        webView.destroy()
        super.onDetachedFromWindow()
    }
}
