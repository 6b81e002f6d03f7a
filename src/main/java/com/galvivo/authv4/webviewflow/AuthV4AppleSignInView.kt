/*
 * Shows an Apple sign-in web page in its own layout. The URL, scheme and host go to AuthV4WebView
 * with empty post data and the TYPE_SIGN_IN_APPLE close button. createWebView replaces the base
 * view setup. It inflates the layout, finds the web view, spinner and close button, wires the
 * button to dismiss, applies the web view settings, and sizes the cutout spacer views.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.os.Build
import android.view.DisplayCutout
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.ui.Resource
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton

class AuthV4AppleSignInView(
    activity: Activity,
    url: String,
    scheme: String,
    host: String,
    onPostWebViewListener: AuthV4WebView.AuthV4WebViewListener
) : AuthV4WebView(
    activity, url, "", scheme,
    host, AuthV4WebView.CloseButtonType.TYPE_SIGN_IN_APPLE, onPostWebViewListener
)
{
    /**
     * On API 28 and above, sets the top spacer's height and the left and right spacers' widths to
     * the display cutout's safe insets whenever insets are applied. Below P, or when no cutout is
     * reported, the spacers keep their layout sizes. Each listener returns the insets unchanged.
     */
    private fun onApplyWindowInsets()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            val topCutoutLayout: LinearLayout = activity.findViewById<LinearLayout>(Resource.getViewId(activity, "topCutoutLayout"))
            topCutoutLayout.setOnApplyWindowInsetsListener { v: View, windowInsetsCompat: WindowInsets ->
                var displayCutout: DisplayCutout? = null
                displayCutout = windowInsetsCompat.displayCutout
                if (displayCutout != null) {
                    val params: ViewGroup.LayoutParams = v.layoutParams
                    params.height = displayCutout.safeInsetTop
                    v.layoutParams = params
                }
                windowInsetsCompat
            }
            val leftCutoutLayout: LinearLayout = activity
                .findViewById<LinearLayout>(Resource.getViewId(activity, "leftCutoutLayout"))
            leftCutoutLayout.setOnApplyWindowInsetsListener { v: View, windowInsetsCompat: WindowInsets ->
                var displayCutout: DisplayCutout? = null
                displayCutout = windowInsetsCompat.displayCutout
                if (displayCutout != null) {
                    val params: ViewGroup.LayoutParams = v.layoutParams
                    params.width = displayCutout.safeInsetLeft
                    v.layoutParams = params
                }
                windowInsetsCompat
            }
            val rightCutoutLayout: LinearLayout = activity
                .findViewById<LinearLayout>(Resource.getViewId(activity, "rightCutoutLayout"))
            rightCutoutLayout.setOnApplyWindowInsetsListener { v: View, windowInsetsCompat: WindowInsets ->
                var displayCutout: DisplayCutout? = null
                displayCutout = windowInsetsCompat.displayCutout
                if (displayCutout != null) {
                    val params: ViewGroup.LayoutParams = v.layoutParams
                    params.width = displayCutout.safeInsetRight
                    v.layoutParams = params
                }
                windowInsetsCompat
            }
        }
    }

    override fun createWebView(webViewClient: HiveWebViewClient)
    {
        // The layout must be set before any findViewById below, or those lookups find nothing.
        activity.setContentView(Resource.getLayoutId(activity, "hive_authv4_applesignin_dialog"))
        viewResizer = ViewResizer(activity)
        webView = activity.findViewById<HiveWebView>(Resource.getViewId(activity, "hive_authv4_webview"))
        // Turns off supportHiveTheme for this page only.
        webView.requestOptions.supportHiveTheme = false
        // The spinner starts hidden when found; later code must null-check it because the lookup
        // may fail.
        progressBar = activity.findViewById<ProgressBar>(Resource.getViewId(activity, "hive_authv4_webview_spinner"))
        if (progressBar != null)
        {
            progressBar!!.visibility = View.GONE
        }

        val closeBtn: HiveAnimationButton = activity.findViewById<HiveAnimationButton>(Resource.getViewId(activity, "hive_authv4_close_button"))
        // Styles the button for closeButtonType, which the constructor fixes to
        // TYPE_SIGN_IN_APPLE.
        setButtonType(closeButtonType, closeBtn)
        closeBtn.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            // Tapping close dismisses the view through the base class.
            override fun onClick() {
                dismiss()
            }
        })

        // webview 세팅
        setWebViewSettings(webViewClient)

        // 노치 처리
        onApplyWindowInsets()
    }
}
