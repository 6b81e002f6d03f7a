/*
 * Hosts a full-screen web page inside a given Activity for the customer-center inquiry, my-inquiry
 * and chatbot flows. The primary constructor sets the activity's layout, records its requested
 * orientation and wires the close button, progress bar and web view. show() then sends a JSON
 * payload of account, language, theme and cookie data to the inquiry URL. The inner web view
 * client shows the progress bar during loads and forces portrait while the chatbot chat page is
 * open. The scheme handler serves c2shub getpicture and openbrowser links natively and hands other
 * non-http links to external apps, while the close button and back press report a user-cancel
 * result to the DismissListener.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.core.widget.ContentLoadingProgressBar

import com.galvivo.ResultAPI
import com.galvivo.service.R
import com.galvivo.base.Android
import com.galvivo.base.HivePicture
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.put
import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.protocol.UrlManager
import com.galvivo.social.HiveGraph
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.core.webview.SchemeHandler as HiveSchemeHandler

import java.util.Locale

import org.json.JSONObject

class AuthV4SocialView {
    private val TAG: String = AuthV4SocialView::class.java.simpleName

    private val activity: Activity
    private val type: DialogType

    private val listener: DismissListener?

    private var originOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    /**
     * Set only by the secondary constructor for CHATBOT; while non-null, loadUrlCI adds a chatbot
     * entry to the payload.
     */
    private var chatbotJsonString: String? = null

    /**
     * These three are assigned by onCreateView and onCreateWebView, which the primary constructor
     * always calls, so they are ready before any public method runs.
     */
    private lateinit var webView: HiveWebView
    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var closeButton: HiveAnimationButton

    enum class DialogType(val value: String) {
        INQUIRY("inquiry"),
        MYINQUIRY("myinquiry"),
        CHATBOT("chatbot")
    }

    constructor(
        activity: Activity,
        type: DialogType,
        listener: DismissListener?
    ) {
        this.activity = activity
        this.type = type
        this.listener = listener

        // Must run before onCreateView and onCreateWebView, because those look their views up in
        // the activity's content.
        activity.setContentView(R.layout.hive_authv4_social_dialog)

        this.originOrientation = activity.requestedOrientation

        this.onCreateView()
        this.onCreateWebView()
    }

    constructor(
        activity: Activity,
        type: DialogType,
        additionalInfo: String,
        listener: DismissListener?
    ) : this(activity, type, listener) {
        // The primary constructor has already built the views here, and show() is not yet called,
        // so the chatbot text is in place before the payload is built; other types ignore
        // additionalInfo.
        when(type) {
            DialogType.CHATBOT -> {
                chatbotJsonString = additionalInfo
            }
            else -> {
            }
        }
    }

    /**
     * Posting to the web view's queue puts the load on the UI thread, so the picture callbacks can
     * call this from whatever thread they arrive on.
     */
    internal fun loadUrl(url: String) {
        LoggerImpl.d(TAG, "loadUrl() url = $url")
        webView.post {
            webView.loadUrl(url)
        }
    }

    private fun loadUrlCI(url: String) {
        LoggerImpl.d(TAG, "loadUrlCI() url = $url")
        webView.post {
            // The payload is built inside the posted block, so account, language and theme are
            // read when the block runs, not when loadUrlCI is called.
            val query = JSONObject().apply {
                put(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
                put(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                put(HiveKeys.KEY_cookies, JSONObject(HiveGraph.defaultData))
                put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                put(HiveKeys.KEY_hive_theme, ConfigurationImpl.hiveTheme.value.lowercase(Locale.US))
                put(HiveKeys.KEY_is_gpg_emulator, Android.isGPGEmulator())
                // MYINQUIRY differs from INQUIRY only by this anchor value.
                if (type == DialogType.MYINQUIRY) {
                    put(HiveKeys.KEY_anchor, "INQUIRIES")
                }

                // An empty string goes in as the param unchanged; anything else must parse as a
                // JSON object or the constructor throws inside the posted block. For example,
                // {"a":1} yields a chatbot value that is the string form of an object holding
                // click_chatbot and the nested {"a":1}.
                chatbotJsonString?.let {
                    JSONObject().apply {
                        put(HiveKeys.KEY_action, "click_chatbot")

                        if (it.isEmpty()) {
                            put(HiveKeys.KEY_param, it)
                        } else {
                            put(HiveKeys.KEY_param, JSONObject(it))
                        }

                    }.also { chatbot ->
                        put(HiveKeys.KEY_chatbot, chatbot.toString())
                    }
                }

                (HiveModuleManager.getHiveModule(HiveUserEngagement::class.java.name) as? HiveUserEngagement)
                    ?.appendEventQueryParameters(this)
            }
            // The JSON text is encoded as UTF-8 bytes, which is Kotlin's default charset for
            // toByteArray.
            webView.postUrlCI(url, query.toString().toByteArray())
        }
    }

    /**
     * View event listener
     */
    private fun onCreateView() {
        this.closeButton = activity.findViewById(R.id.closeButton)
        // Tapping close takes the same path as a back press with no history.
        this.closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                dismiss()
            }
        })

        this.progressBar = activity.findViewById(R.id.progressBar)
        // Hidden until the first onPageStarted shows it.
        this.progressBar.hide()
    }

    private fun onCreateWebView() {
        this.webView = activity.findViewById(R.id.webView)
        this.webView.setWebViewClient(AuthV4SocialWebViewClient())
        this.webView.setWebChromeClient(object : WebChromeClient() {
            /**
             * Report a JavaScript console message to the host application.
             * The ChromeClient should override this to process the log message as they see fit.
             * @param consoleMessage Object containing details of the console message.
             * @return `true` if the message is handled by the client.
             */
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                // Returning true marks the message as consumed after it is logged.
                super.onConsoleMessage(consoleMessage)
                LoggerImpl.d(TAG, "ConsoleMessage message = ${consoleMessage?.message()}, line = ${consoleMessage?.lineNumber()}")
                return true
            }
        })

        val webSettings = this.webView.settings
        webSettings.javaScriptEnabled = true /** Web JavaScript settings  */
        webSettings.javaScriptCanOpenWindowsAutomatically = true /** Web JavaScript Window Open 가능하도록 설정  */
        webSettings.domStorageEnabled = true /** Local Storage(WebStorage) 사용 유무  */
        webSettings.defaultTextEncodingName = "UTF-8"
        // Every load bypasses the cache and fetches from the network.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    private fun showToast(message: String?) {
        // Null or blank messages are dropped; runOnUiThread lets callers on any thread use this.
        if (message == null || message.isBlank()) { return }

        activity.runOnUiThread {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    fun dismiss() {
        LoggerImpl.d(TAG, "dismiss()")
        // The check keeps dismiss from failing if it is reached before onCreateWebView has
        // assigned the view.
        if (this::webView.isInitialized) {
            this.webView.stopLoading()
        }
        // The listener runs in a later main-thread message, after the current call returns. This
        // method neither finishes the activity nor restores the orientation itself.
        Handler(Looper.getMainLooper()).post {
            listener?.onDismiss(
                ResultAPI(
                    -6,
                    ResultAPI.Code.SocialHIVESocialDialogClosed,
                    "User Cancel"
                )
            )
        }
    }

    /**
     * Always returns true so the caller treats the back press as consumed. It steps back one
     * history entry if there is one, otherwise it dismisses.
     */
    fun onBackPressed(): Boolean {
        if (this.webView.canGoBackOrForward(-1)) {
            this.webView.goBackOrForward(-1)
        } else {
            this.dismiss()
        }
        return true
    }

    fun show() {
        // All three types load the same inquiry URL; they differ only in the payload that
        // loadUrlCI builds.
        when(type) {
            DialogType.MYINQUIRY,
            DialogType.INQUIRY,
            DialogType.CHATBOT -> {
                loadUrlCI(UrlManager.CustomerCenter.inquiry)
            }
        }
    }


    inner class AuthV4SocialWebViewClient : HiveWebViewClient(AuthV4SocialSchemeHandler()) {

        private fun getUrlWithoutParameters(url: String): String {
            val uri: Uri = Uri.parse(url)
            return Uri.Builder()
                .scheme(uri.scheme)
                .authority(uri.authority)
                .path(uri.path)
                .build()
                .toString()
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LoggerImpl.d(TAG, "AuthV4SocialWebViewClient onPageFinished url = $url")
            progressBar.hide()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LoggerImpl.d(TAG, "AuthV4SocialWebViewClient onPageStarted url = $url")
            progressBar.show()
            // Example: with a saved SENSOR orientation, opening the chat page sets PORTRAIT, and
            // the next non-chat page sets SENSOR again. A non-portrait orientation is left alone,
            // so only the portrait that this code forces gets undone.
            when {
                getUrlWithoutParameters(url).startsWith(UrlManager.Chatbot.chat) -> {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                else -> {
                    if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        activity.requestedOrientation = originOrientation
                    }
                }
            }
        }

        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            LoggerImpl.d(TAG, "AuthV4SocialWebViewClient receivedErrorEvent error($errorCode):$description}")

            // The page error reaches the user only as this short toast; loading is not retried.
            showToast("Error : $description")
        }
    }

    private inner class AuthV4SocialSchemeHandler : HiveSchemeHandler() {
        override fun schemeEvent(view: WebView, scheme: Scheme) : Boolean {
            // True means the link was handled here and the web view must not load it; false lets
            // the web view load it. Any exception while handling also yields false.
            return try {
                val url = scheme.url
                LoggerImpl.d(TAG, "schemeEvent url = $url")

                val uri = Uri.parse(url)
                val uriScheme = uri.scheme
                val query = uri.encodedQuery
                LoggerImpl.dL("schemeEvent uriScheme = $uriScheme, query = $query")
                val parameters = JSONObject()
                if (query?.isBlank() == false) {
                    for (value in query.split("&".toRegex()).dropLastWhile { it.isEmpty() }) {
                        val pairs = value.split("=".toRegex(), 2)
                        if (pairs.size == 2) {
                            val key = Uri.decode(pairs[0])
                            val field = Uri.decode(pairs[1])
                            parameters.put(key, field)
                        }
                    }
                }

                when (uriScheme) {
                    "http", "https" -> {
                        // Ordinary web links stay inside the web view.
                        return false
                    }
                    "c2shub" -> {
                        val host = uri.host
                        val path = uri.path ?: ""
                        LoggerImpl.dL("schemeEvent host = $host, path = $path")

                        @Suppress("KotlinConstantConditions")
                        when (host) {
                            "getpicture" -> {
                                handleGetPictureScheme(parameters)
                                return true
                            }
                            "openbrowser" -> {
                                handleOpenBrowserScheme(parameters)
                                return true
                            }
                        }
                    }
                }

                // Any other scheme is handed to an external application
                try {
                    // The result is still true when no app can open the link; the user sees a
                    // toast instead.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(uri)
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                    showToast("Application does not exist.")
                }
                true
            } catch (e: Exception) {
                false
            }

        }

        private fun handleOpenBrowserScheme(parameter: JSONObject) {
            LoggerImpl.dL(TAG, "handleOpenBrowserScheme [$parameter]")
            LoggerImpl.dR(TAG, "handleOpenBrowserScheme")

            // A missing url parameter gives an empty string, which normally finds no activity and
            // ends in the toast.
            val url = parameter.optString("url")
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(url))
                activity.startActivity(intent)
            } catch (ignored: ActivityNotFoundException) {
                showToast("Browser does not exist.")
            }
        }

        private fun handleGetPictureScheme(parameter: JSONObject) {
            LoggerImpl.dL(TAG, "handleGetPictureScheme [$parameter]")
            LoggerImpl.dR(TAG, "handleGetPictureScheme")

            // Defaults apply when keys are missing: gallery, a 500 longest side, JPEG and quality
            // 100. A type other than camera or gallery does nothing, and the page gets no
            // callback.
            val type = parameter.optString("type", "gallery")
            val maxLongSize = parameter.optInt("maxLongSize", 500)
            val outputFileType = parameter.optString("outputFileType", "JPEG")
            val quality = parameter.optInt("quality", 100)

            if (type == "camera") {
                val callback = object : HivePicture.HivePictureResultListener {
                    override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                        // The page's getPictureCallback always gets exactly one string argument:
                        // the base64 image on success, or an empty string on failure or a null
                        // image.
                        loadUrl("javascript:window['native'].getPictureCallback('${
                            if (base64encodeString == null || !result.isSuccess) {
                                ""
                            } else {
                                base64encodeString
                            }
                        }')")
                    }
                }
                HivePicture.getPictureFromCamera(maxLongSize, outputFileType, quality, callback)
            } else if (type == "gallery") {
                val callback = object : HivePicture.HivePictureResultListener {
                    override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                        loadUrl("javascript:window['native'].getPictureCallback('${
                            if (base64encodeString == null || !result.isSuccess) {
                                ""
                            } else {
                                base64encodeString
                            }
                        }')")
                    }
                }
                // The gallery path uses the photo picker, with the same size, format, quality and
                // callback handling as the camera path.
                HivePicture.getPictureFromPhotoPicker(maxLongSize, outputFileType, quality, callback)
            }
        }
    }

    /**
     * Receives the cancel result that dismiss() builds, on the main thread.
     */
    interface DismissListener {
        fun onDismiss(result: ResultAPI)
    }
}
