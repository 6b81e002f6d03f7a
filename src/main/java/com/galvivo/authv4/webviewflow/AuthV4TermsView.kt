/*
 * Sets up a terms screen on top of AuthV4WebView, passing empty strings for three constructor
 * values and a themed close button. Its createWebView inflates its own layout into the activity,
 * looks up the web view, spinner and close button by resource name, and wires the button to
 * dismiss.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ProgressBar
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.ui.Resource
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton

class AuthV4TermsView(
    activity: Activity,
    url: String,
    onPostWebViewListener: AuthV4WebView.AuthV4WebViewListener
) : AuthV4WebView(
    activity,
    url,
    "",
    "",
    "",
    AuthV4WebView.CloseButtonType.TYPE_THEME,
    onPostWebViewListener
) {
    override fun createWebView(webViewClient: HiveWebViewClient) {
        // This replaces the activity's content, so the three views looked up below must exist in
        // this layout, or the non-null casts throw.
        activity.setContentView(Resource.getLayoutId(activity, "hive_authv4_terms_dialog"))
        viewResizer = ViewResizer(activity)

        // The white window shows through the web view, which is made transparent below.
        activity.window?.decorView?.background = ColorDrawable(Color.WHITE)
        webView =
            activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview")) as HiveWebView
        webView.setBackgroundColor(Color.TRANSPARENT)
        progressBar =
            activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview_spinner")) as ProgressBar
        val closeButton =
            activity.findViewById(Resource.getViewId(activity, "hive_authv4_close_button")) as HiveAnimationButton
        setButtonType(closeButtonType, closeButton)
        progressBar?.visibility = View.GONE
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                dismiss()
            }
        })

        // This comes last, after webView has been assigned.
        setWebViewSettings(webViewClient)
    }
}
