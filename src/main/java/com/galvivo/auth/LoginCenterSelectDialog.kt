package com.galvivo.auth

import android.app.Activity
import android.net.Uri
import com.galvivo.authv4.webviewflow.AuthV4WebView

/**
 * The login center's account selection page (the url a conflicting login answered, opened with the
 * two accounts posted). The page ends at hive://loginselect?vid=...; the listener gets that vid, or
 * null when the page was closed or failed.
 */
class LoginCenterSelectDialog(
    activity: Activity,
    url: String?,
    postData: String,
    private val listener: AuthLoginCenterSelectDialogListener
) {
    interface AuthLoginCenterSelectDialogListener {
        fun onWebViewFinish(select: String?)
    }

    private val webView = AuthV4WebView(
        activity, url ?: "", postData, "hive", "loginselect", AuthV4WebView.CloseButtonType.TYPE_NORMAL,
        object : AuthV4WebView.AuthV4WebViewListener {
            override fun onWebViewFinish(scheme: String?) {
                listener.onWebViewFinish(scheme?.let { runCatching { Uri.parse(it).getQueryParameter("vid") }.getOrNull() })
            }

            override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                listener.onWebViewFinish(null)
            }
        })

    fun show() = webView.show()

    fun dismiss() = webView.dismiss()
}
