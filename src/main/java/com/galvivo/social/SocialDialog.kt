package com.galvivo.social

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

/**
 * A social web page in a full-screen dialog. The page is posted the user (vid), the cookies of
 * HiveGraph.defaultData and any additional data. It ends by loading a non-web address: host
 * "close" reports success with the address's query as JSON; any other address is handed to the
 * system. Closing by back reports -6 SocialHIVESocialDialogClosed. The listener is called once.
 */
@SuppressLint("SetJavaScriptEnabled")
class SocialDialog(
    private val activity: Activity,
    private val url: String,
    private val hiveDialogType: SocialHive.HiveDialogType?,
    private val additionalInfo: String?,
    private val isIntegratedAuth: Boolean,
    private val isClear: Boolean,
    private val listener: SocialHive.ShowHiveDialogDataListener
) {
    constructor(activity: Activity, url: String, isIntegratedAuth: Boolean, isClear: Boolean, listener: SocialHive.ShowHiveDialogDataListener) :
        this(activity, url, null, null, isIntegratedAuth, isClear, listener)

    constructor(activity: Activity, url: String, isIntegratedAuth: Boolean, listener: SocialHive.ShowHiveDialogDataListener) :
        this(activity, url, null, null, isIntegratedAuth, false, listener)

    constructor(
        activity: Activity, url: String, hiveDialogType: SocialHive.HiveDialogType, additionalInfo: String,
        isIntegratedAuth: Boolean, listener: SocialHive.ShowHiveDialogDataListener
    ) : this(activity, url, hiveDialogType, additionalInfo, isIntegratedAuth, false, listener)

    companion object {
        fun loginHive(activity: Activity, isClear: Boolean, listener: SocialHive.ShowHiveDialogDataListener) = SocialDialog(
            activity, UrlManager.SocialWeb.undefinedRequest + SocialKeys.PeppermintRequestUrlPath.PEPPERMINT_AUTH_PATH, true, isClear, listener
        )

        fun logoutHive(activity: Activity, listener: SocialHive.ShowHiveDialogDataListener) = SocialDialog(
            activity, UrlManager.SocialWeb.undefinedRequest + SocialKeys.PeppermintRequestUrlPath.PEPPERMINT_LOGOUT_PATH, true, false, listener
        )
    }

    private val additionalPostData = JSONObject()
    private var isFinished = false
    private lateinit var dialog: Dialog
    private lateinit var webView: WebView

    /** Every key of data is posted to the page with the rest. */
    fun setAdditionalPostData(data: JSONObject) {
        data.keys().forEach { additionalPostData.put(it, data.opt(it)) }
    }

    fun show() {
        webView = WebView(activity).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)
            }
        }
        dialog = Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen).apply {
            if (isClear) window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            setOnCancelListener { finish(ResultAPI(-6, ResultAPI.Code.SocialHIVESocialDialogClosed, "User Cancel"), null) }
            show()
        }
        val postData = JSONObject(additionalPostData.toString()).apply {
            put("vid", HiveLifecycle.account.vid)
            put("cookies", JSONObject(HiveGraph.defaultData))
            put("integrated_auth", isIntegratedAuth)
            hiveDialogType?.let { put("type", it.value) }
            additionalInfo?.takeIf { it.isNotEmpty() }?.let { put("additional_info", it) }
        }
        LoggerImpl.d("[SocialDialog] show url = $url")
        webView.postUrl(url, postData.toString().toByteArray())
    }

    private fun handleUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme == "http" || uri.scheme == "https") return false
        if (uri.host == "close") {
            val result = JSONObject()
            uri.queryParameterNames.forEach { result.put(it, uri.getQueryParameter(it)) }
            finish(ResultAPI(), result)
            dismiss()
        } else {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                LoggerImpl.w("[SocialDialog] no app for $url")
            }
        }
        return true
    }

    private fun finish(result: ResultAPI, jsonData: JSONObject?) {
        if (isFinished) return
        isFinished = true
        listener.onShowHiveDialogWithData(result, jsonData)
    }

    /** Goes back in the page when it can; otherwise closes the dialog as cancelled. */
    fun onBackPressed(): Boolean {
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        if (::dialog.isInitialized) dialog.cancel()
        return true
    }

    fun dismiss() {
        if (::dialog.isInitialized && dialog.isShowing) dialog.dismiss()
    }
}
