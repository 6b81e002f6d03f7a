package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.galvivo.ResultAPI
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.service.R
import com.galvivo.ui.Util
import com.galvivo.ui.ViewResizer
import com.galvivo.core.webview.SchemeHandler as HiveSchemeHandler
import org.json.JSONObject

internal class AuthV4GamerIdView(
    private val activity: Activity,
    private val url: String,
    private val basePostData: JSONObject?,
    private val dismissListener: DismissListener
) {

    interface DismissListener {
        /**
         * Gets the final result and the player value, which is an empty string when the page sent
         * none.
         */
        fun onDismiss(
            resultAPI: ResultAPI,
            player: String
        )
    }

    val TAG: String = AuthV4GamerIdView::class.java.simpleName
    lateinit var webView: HiveWebView

    private var dialogResizer: ViewResizer

    /**
     * Stays null until a scheme, an error or the back key sets it, and in that case dismiss()
     * reports a -98 CommonUnknown result.
     */
    var returnResultAPI: ResultAPI? = null
    var player: String = ""

    init {
        activity.setContentView(R.layout.hive_authv4_gamer_id_dialog)
        dialogResizer = ViewResizer(activity)
        Util.hideSystemUI(activity.window)
        onCreateWebView()
    }

    private fun loadUrl() {
        // When post data is given, its JSON text is sent as the POST body, and otherwise the page
        // is fetched with a plain GET.
        if (basePostData != null)
            webView.postUrl(url, basePostData.toString().toByteArray())
        else
            webView.loadUrl(url)
    }

    private fun onCreateWebView() {
        webView = activity.findViewById(R.id.webView)

        webView.settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            // Uses cached resources whenever they exist, even stale ones, and goes to the network
            // only on a cache miss.
            setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
            defaultTextEncodingName = "UTF-8"
        }
        webView.webChromeClient = object : WebChromeClient() {}
        val schemeHandler: HiveSchemeHandler = object : HiveSchemeHandler() {
            override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
                LoggerImpl.dL(TAG, "[AuthV4GamerIdDialog] schemeEvent \n $scheme")
                LoggerImpl.dR(TAG, "[AuthV4GamerIdDialog] schemeEvent")
                // Only the hive scheme with the gamerid host is handled here, and any other scheme
                // or host returns false.
                if (scheme.scheme == "hive" && scheme.host == "gamerid") {
                    // A missing result_code counts as 0, which is success, and toInt() throws on a
                    // value that is not a number.
                    val resultCode = scheme.parameter.get("result_code")?.toInt() ?: 0
                    val resultMsg = scheme.parameter.get("result_msg") ?: ""

                    player = scheme.parameter.get("player") ?: ""

                    // For example, result_code=0 with player=abc gives a default ResultAPI(),
                    // while result_code=0 with no player, or result_code=3, gives -1
                    // AuthV4InvalidResponseData. The player field keeps whatever the page sent in
                    // every case.
                    returnResultAPI = if (resultCode == 0) {
                        // should have player
                        if (player.isBlank()) {
                            LoggerImpl.d(TAG, "[AuthV4GamerIdDialog] schemeEvent() player is empty")
                            ResultAPI(
                                -1,
                                ResultAPI.Code.AuthV4InvalidResponseData
                            )
                        } else {
                            ResultAPI()
                        }
                    } else {
                        LoggerImpl.w(
                            TAG,
                            "[AuthV4GamerIdDialog] schemeEvent() InvalidResponseData resultCode: $resultCode, resultMsg: $resultMsg"
                        )

                        ResultAPI(
                            -1,
                            ResultAPI.Code.AuthV4InvalidResponseData
                        )
                    }

                    dismiss()
                    return true
                }
                return false
            }
        }

        webView.webViewClient = object : HiveWebViewClient(schemeHandler) {
            override fun receivedErrorEvent(
                view: WebView,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                LoggerImpl.d(TAG, ("\n" +
                        "                    \n" +
                        "                    receivedErrorEvent()\n" +
                        "                    errorCode: $errorCode\n" +
                        "                    description: $description\n" +
                        "                    failingUrl: $failingUrl\n" +
                        "                    \n" +
                        "                ").trimIndent())

                // Any load error sets -5 AuthV4NetworkError and replaces any result set earlier.
                returnResultAPI =
                    ResultAPI(-5, ResultAPI.Code.AuthV4NetworkError)
                dismiss()
            }
        }
    }

    fun dismiss() {
        // The isInitialized check keeps dismiss() from reading the lateinit webView before it is
        // assigned, and loading is stopped only while the view is shown.
        if (this::webView.isInitialized) {
            if (webView.isShown) {
                webView.stopLoading()
            }
        }

        // Posting runs the listener on the UI thread after the current callback returns. Each call
        // to dismiss() posts its own notification.
        Handler(Looper.getMainLooper()).post {
            returnResultAPI?.let {
                dismissListener.onDismiss(it, player)
            } ?: run {
                dismissListener.onDismiss(
                    ResultAPI(
                        -98,
                        ResultAPI.Code.CommonUnknown,
                        "AuthV4GamerIdGamerIdDialog resultAPI not set"
                    ), player
                )
            }
        }
    }

    fun onBackPressed(): Boolean {
        // The back key always records a -6 cancel result, and returning true marks the key as
        // handled.
        returnResultAPI = ResultAPI(
            -6, ResultAPI.Code.AuthV4CancelDialog
        )

        dismiss()
        return true
    }

    fun show() {
        // Nothing is loaded until this is called after construction.
        loadUrl()
    }
}
