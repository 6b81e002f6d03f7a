package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.Toast

import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.Resource
import com.galvivo.core.webview.SchemeHandler as HiveSchemeHandler

/**
 * agreementList is consumed strictly in order through agreementCount; init already takes the first
 * entry, so the first show call displays it.
 */
internal class AuthV4AgreementView(
    activity: Activity,
    private val agreementList: ArrayList<AuthV4Impl.Agreement>,
    agreementDialogListener: AuthV4AgreementDialogListener?
) : AuthV4WebView(activity)
{
    /**
     * Index of the next entry nextAgreement will hand out; it only grows.
     */
    private var agreementCount = 0

    interface AuthV4AgreementDialogListener
    {
        fun onAgreementFinish(agreementList: ArrayList<AuthV4Impl.Agreement>?, strHwIds: String?)
        fun onAgreementDeny(resultAPI: ResultAPI?)
    }

    /**
     * Set by load errors and by a blank page, cleared by onPageFinished; together with
     * webViewTimeoutFlag it decides whether LocalDataRunnable skips the current entry.
     */
    private var webViewErrorFlag = false
    private val mainHandler: Handler

    //뒤로가기 true : 전체 창 닫기, false : 현재 창만 닫기
    internal var destroyParentActivity: Boolean
    /**
     * Stays true from onPageStarted until onPageFinished, so a page still loading when the 10
     * second runnable fires gets skipped.
     */
    private var webViewTimeoutFlag = true
    private val agreement_version =
        -1
    /**
     * Entries are added only in closeAgreement, when it advances with destroyParentActivity false
     * and a non-null currentAgreement; a failed load nulls currentAgreement first, so that entry
     * is left out.
     */
    internal val agreedList: ArrayList<AuthV4Impl.Agreement>
    /**
     * Each postMessage from the page overwrites this; only the latest message is kept.
     */
    internal var jsMessage: String
    private var backKeyText :String = "Back press again to exit."
    private val backKeyHandler: BackKeyHandler
    private var currentAgreement: AuthV4Impl.Agreement?

    private fun closeAgreement() {
        // A true flag here means a REQUIRE entry is being closed without the accept scheme, so the
        // whole flow ends and dismiss may finish the activity.
        if (destroyParentActivity) {
            //약관을 하나라도 거절하는 경우
            dismiss()
        } else {
            //약관을 동의하고 흐르는 경우
            if (currentAgreement != null) {
                agreedList.add(currentAgreement!!)
            }
            // Example: with three entries, init leaves agreementCount at 1; two advances show
            // entries two and three, and the next call returns null, which dismisses.
            val nextAgreement = nextAgreement()
            currentAgreement = nextAgreement
            if (nextAgreement != null) {
                destroyParentActivity = nextAgreement.VIEWMODE == AuthV4Impl.Agreement.ViewMode.REQUIRE
                val url = nextAgreement.url
                this.url = url ?: ""
                show()
            } else {
                dismiss()
            }
        }
    }

    /**
     * Returns the entry at agreementCount and post-increments the index, or null once the index
     * reaches the list size; an exception is logged and also yields null.
     */
    private fun nextAgreement(): AuthV4Impl.Agreement? {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4AgreementDialog] nextAgreement: $agreementCount")
        var rtV: AuthV4Impl.Agreement? = null
        try {
            rtV = if (agreementList.size > agreementCount) {
                agreementList[agreementCount++]
            } else null
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "nextAgreement exception: $e")
        }
        LoggerImpl.dL(AuthV4.TAG, "\n$rtV")
        return rtV
    }

    override fun createWebView(webViewClient: HiveWebViewClient) {
        super.createWebView(webViewClient)
        val window = activity.window
        window?.decorView?.background = ColorDrawable(Color.TRANSPARENT)
        // WebView calls JavascriptInterface methods on its own background thread, not on the main
        // thread.
        webView.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun postMessage(message: String) {
                LoggerImpl.dL(AuthV4.TAG, "JS Interface : $message")
                LoggerImpl.dR(AuthV4.TAG, "JS Interface")
                jsMessage = message
            }
        }, "hiveInterface")
    }

    /**
     * Hides the spinner and stops any load; on the required-entry path it also calls
     * Android.finish, unless ConfigurationImpl.exitEventEnabled says the exit is handled
     * elsewhere.
     */
    override fun dismiss() {
        if (progressBar != null) progressBar!!.visibility = View.GONE
        if (webView.isShown) webView.stopLoading()
        if (destroyParentActivity) {
            super.dismiss()
            // 종료 이벤트 로직이 처리되지 않았을 때만 실행
            if (!ConfigurationImpl.exitEventEnabled) {
                Android.finish()
            }
        } else {
            super.dismiss()
        }
    }
    /**
     * Every press runs the page's backKeyPressed. The first press only shows the toast and arms
     * backKeyFlag, which BackKeyHandler clears after 2000 ms. A second press inside that window
     * dismisses.
     */
    override fun internalBackPressed(): Boolean
    {
        // JS 쪽에서 backkey 로직처리를 하고있으므로 webview로 backkeyPressed()를 전달
        webView.loadUrl("javascript:backKeyPressed();")
        if (!backKeyFlag) {
            Toast.makeText(HiveActivity.recentActivity, backKeyText, Toast.LENGTH_SHORT).show()
            backKeyFlag = true
            backKeyHandler.sendEmptyMessageDelayed(0, 2000)
            return true
        }
        dismiss()
        return true
    }

    override fun onBackPressed(): Boolean {
        return internalBackPressed()
    }

    /**
     * A hidden entry or one with a blank URL is passed over through closeAgreement with the flag
     * false. That still adds it to agreedList and can recurse through several such entries. With
     * an empty list, this ends in dismiss without finishing the activity.
     */
    override fun show() {
        if (currentAgreement != null) {
            val url = currentAgreement!!.url
            if (currentAgreement!!.show && url != null && !url.isBlank()) {
                destroyParentActivity = currentAgreement!!.VIEWMODE == AuthV4Impl.Agreement.ViewMode.REQUIRE
                this.url = url
                super.show()
            } else { //show 가 false이거나 url이 비어있는 것
                destroyParentActivity = false
                closeAgreement()
            }
        } else {
            destroyParentActivity = false
            closeAgreement()
        }
    }

    private inner class AgreementSchemeHandler : HiveSchemeHandler() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.dL(Auth.TAG, "[AuthV4AgreementDialog] \nschemeEvent url : $scheme")
            LoggerImpl.dR(Auth.TAG, "[AuthV4AgreementDialog] \nschemeEvent")
            try {
                // Only an exact scheme and host match counts as acceptance; the full URL and
                // parameters are stored on the entry before it is recorded.
                if (this@AuthV4AgreementView.scheme == scheme.scheme && this@AuthV4AgreementView.host == scheme.host) {
                    destroyParentActivity = false
                    if (currentAgreement != null) {
                        currentAgreement!!.scheme = scheme.url
                    }
                    if (currentAgreement != null) {
                        currentAgreement!!.parameter = scheme.parameter
                    }
                    closeAgreement()
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Any other scheme falls through to the base handler.
            return super.schemeEvent(view, scheme)
        }
    }

    private inner class AgreementWebViewCallback : HiveWebViewClient(AgreementSchemeHandler()) {
        /**
         * A single instance is reused, so the removeCallbacks in onPageStarted can cancel a
         * pending timeout or error check.
         */
        var localDataRunnable: LocalDataRunnable = LocalDataRunnable()

        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.dL(Auth.TAG, "[AuthV4AgreementDialog] \nonPageFinished url : $url")
            LoggerImpl.dR(Auth.TAG, "[AuthV4AgreementDialog] \nonPageFinished")
            webViewTimeoutFlag = false
            webViewErrorFlag = false
            if (progressBar != null) progressBar!!.visibility = View.GONE
            super.onPageFinished(view, url)
            // A blank page counts as a failure; a delay of 0 runs the skip on the next main-loop
            // pass.
            if (TextUtils.equals(url, "about:blank")) {
                LoggerImpl.d(AuthV4.TAG, "[AuthV4AgreementDialog] url is blank. try local view.\n")
                webViewErrorFlag = true
                mainHandler.postDelayed(localDataRunnable, 0)
            }
        }


        /**
         * 페이지 로딩이 10초 안에 끝나지 않으면 현재 약관을 닫음.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.dL(Auth.TAG, "[AuthV4AgreementDialog] \nonPageStarted url : $url")
            LoggerImpl.dR(Auth.TAG, "[AuthV4AgreementDialog] \nonPageStarted")
            if (progressBar != null) progressBar!!.visibility = View.VISIBLE
            webViewTimeoutFlag = true
            mainHandler.removeCallbacks(localDataRunnable)
            // Restarts the 10000 ms timeout for each navigation; onPageFinished clears the timeout
            // flag so the run becomes a no-op.
            mainHandler.postDelayed(localDataRunnable, 10000)
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            if (request.isForMainFrame) {
                LoggerImpl.dL( AuthV4.TAG, "[AuthV4AgreementDialog] onReceivedHttpError url : " + request.url)
                LoggerImpl.d( AuthV4.TAG, "[AuthV4AgreementDialog] onReceivedHttpError errorResponse : " + errorResponse.statusCode)
                webViewErrorFlag = true
                // The check runs 2000 ms later; if onPageFinished arrives first it clears both
                // flags and the entry stays on screen.
                mainHandler.postDelayed(localDataRunnable, 2000)
            } else {
                super.onReceivedHttpError(view, request, errorResponse)
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            LoggerImpl.w( AuthV4.TAG, "[AuthV4AgreementDialog] onReceivedSslError ErrorCode : " + error.primaryError)
            LoggerImpl.w( AuthV4.TAG, "[AuthV4AgreementDialog] onReceivedSslError Description : $error")
            // After the base class handles the SSL error, the entry is still scheduled to be
            // skipped 2000 ms later.
            super.onReceivedSslError(view, handler, error)
            webViewErrorFlag = true
            mainHandler.postDelayed(localDataRunnable, 2000)
        }

        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            LoggerImpl.wL( AuthV4.TAG, "[AuthV4AgreementDialog] receivedErrorEvent url : $failingUrl")
            LoggerImpl.w( AuthV4.TAG, "[AuthV4AgreementDialog] receivedErrorEvent errorCode : $errorCode")
            LoggerImpl.w( AuthV4.TAG, "[AuthV4AgreementDialog] receivedErrorEvent description : $description")
            webViewErrorFlag = true
            mainHandler.postDelayed(localDataRunnable, 2000)
        }

        inner class LocalDataRunnable : Runnable {
            override fun run() {
                // With both flags false the page finished after this was posted, so nothing
                // happens.
                if (webViewTimeoutFlag || webViewErrorFlag) {
                    if (progressBar != null) progressBar!!.visibility = View.GONE
                    destroyParentActivity = false
                    // Nulling the entry keeps closeAgreement from recording a page that never
                    // loaded as agreed.
                    currentAgreement = null
                    closeAgreement()
                }
            }
        }
    }

    /**
     * The no-argument Handler uses the Looper of the thread that builds it (here, init); message 0
     * ends the double-press window.
     */
    class BackKeyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                backKeyFlag = false
            }
            super.handleMessage(msg)
        }
    }

    companion object
    {
        // Lives in the companion, so every instance shares it; init resets it for each new view.
        private var backKeyFlag = false
    }

    init
    {
        agreedList = java.util.ArrayList()
        jsMessage = ""

        backKeyFlag = false
        backKeyHandler = BackKeyHandler()
        destroyParentActivity = true
        mainHandler = Handler(Looper.getMainLooper())
        val string = Resource.getString("hive_useragree_dialog_backkey")
        // Falls back to a built-in text when the resource lookup returns null.
        this.backKeyText = string ?: "Tap the Back Button again to exit."
        // Takes the first entry and moves agreementCount to 1.
        this.currentAgreement = nextAgreement()
        url = ""
        postData = if (!TextUtils.isEmpty(postData)) postData else ""
        scheme = "c2s" // c2s://activeuser 로 웹페이지를 닫음.
        host = "activeuser"
        closeButtonType = CloseButtonType.TYPE_NONE
        this.authV4WebViewDialogListener = AuthV4AgreementViewListener(agreementDialogListener, this)
        // Runs last, after url, scheme, host and listener are in place for the web view setup.
        createWebView(AgreementWebViewCallback())
    }
}
