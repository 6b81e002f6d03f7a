/*
 * Shows a full-screen web dialog inside a given Activity. The constructor replaces the activity's
 * layout, wires up the close button, progress bar and WebView, and records the activity's
 * requested orientation. show() picks a URL from subPath, then posts a JSON body built from
 * account, language and the optional additionalInfo. The WebView client toggles the progress bar
 * and locks chatbot pages to portrait. The scheme handler sends c2shub links to picture capture or
 * an external browser, and hands other non-web schemes to the system.
 */
package com.galvivo.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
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
import com.galvivo.SocialHive
import com.galvivo.SocialHive.HiveDialogType
import com.galvivo.base.Android
import com.galvivo.base.HivePicture
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.core.put
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.protocol.UrlManager
import com.galvivo.service.R
import com.galvivo.social.HiveGraph
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.core.webview.SchemeHandler as HiveSchemeHandler
import org.json.JSONObject

/**
 * The lint suppression covers enabling JavaScript in onCreateWebView. Building an instance already
 * replaces the activity's content view, because the init block runs before show() is called.
 */
@SuppressLint("SetJavaScriptEnabled")
class AuthSocialView constructor(
    private val activity: Activity,
    private val subPath: String,
    private val closeHandler: SocialHive.ShowHiveDialogDataListener
) {

    private val TAG = AuthSocialView::class.java.simpleName

    /**
     * Assigned only in show(), which sets it before calling loadUrlCI, the only reader.
     */
    private lateinit var type: SocialHive.HiveDialogType
    private lateinit var url: String
    /**
     * The init block overwrites this default with the activity's current request, so non-chatbot
     * pages can restore it.
     */
    private var originOrientation = SCREEN_ORIENTATION_SENSOR
    private lateinit var progressBar: ContentLoadingProgressBar
    var viewResizer: ViewResizer? = null

    /**
     * setContentView must come first, because onCreateView and onCreateWebView look up views in
     * that layout.
     */
    init {
        activity.setContentView(R.layout.hive_authv4_social_dialog)
        viewResizer = ViewResizer(activity)
        originOrientation = activity.requestedOrientation
        onCreateView()
        onCreateWebView()
    }

    /**
     * The primary init has already run when this body assigns additionalInfo. That is fine because
     * the value is read only later, inside the block that loadUrlCI posts.
     */
    constructor(
        activity: Activity,
        subPath: String,
        additionalInfo: String?,
        closeHandler: SocialHive.ShowHiveDialogDataListener
    ) : this(activity, subPath, closeHandler) {
        this.additionalInfo = additionalInfo
    }

    /**
     * Passed as the data argument to closeHandler when the dialog is dismissed.
     */
    private var closeParam: JSONObject? = null

    /**
     * Null adds nothing to the request. With the CHATBOT subPath it is wrapped in a chatbot
     * object; otherwise it is sent only when non-empty.
     */
    private var additionalInfo: String? = null

    /**
     * Posting to the WebView runs the load on its UI thread, so the picture callbacks can call
     * this from any thread to run JavaScript.
     */
    internal fun loadUrl(url: String) {
        LoggerImpl.d(TAG, "loadUrl() url = $url")
        webView.post { webView.loadUrl(url) }
    }

    /**
     * The request body is built inside the posted block, so it reads account, language and
     * additionalInfo at the time the block runs.
     */
    private fun loadUrlCI(url: String) {
        webView.post {
            val postParams = JSONObject()
            put(postParams, HiveKeys.KEY_vid, HiveLifecycle.account.vid)
            put(postParams, HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
            put(postParams, HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            put(postParams, HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            put(postParams, HiveKeys.KEY_is_gpg_emulator, Android.isGPGEmulator())

            // A local copy lets the null check smart-cast, which the mutable property itself does
            // not allow.
            val additionalInfo = additionalInfo
            if (type == SocialHive.HiveDialogType.MYINQUIRY) {
                put(postParams, HiveKeys.KEY_anchor, "INQUIRIES")
            }

            if (additionalInfo != null) {
                // This checks subPath, not type. additionalInfo "" is sent as an empty param, and
                // text such as {"k":1} is parsed into a nested object. Any other non-empty text
                // makes the JSONObject constructor throw, and the post is never sent.
                if (subPath == SocialHive.HiveDialogType.CHATBOT.value) {
                    val chatbot = JSONObject()
                    put(chatbot, HiveKeys.KEY_action, "click_chatbot")
                    if (additionalInfo.isEmpty()) put(chatbot, HiveKeys.KEY_param, additionalInfo)
                    else put(chatbot, HiveKeys.KEY_param, JSONObject(additionalInfo))
                    // The chatbot object goes in as its string form, not as a nested JSON object.
                    put(postParams, HiveKeys.KEY_chatbot, chatbot.toString())
                } else {
                    if (additionalInfo.isNotEmpty()) {
                        put(postParams, HiveKeys.KEY_additionalInfo, additionalInfo)
                    }
                }
            }

            (HiveModuleManager.getHiveModule(HiveUserEngagement::class.java.name) as? HiveUserEngagement)
                ?.appendEventQueryParameters(postParams)

            // The body is sent as the UTF-8 bytes of the serialized JSON.
            val postData = postParams.toString().toByteArray(Charsets.UTF_8)
            webView.postUrlCI(url, postData)
        }
    }

    private lateinit var closeButton: HiveAnimationButton

    private lateinit var webView: HiveWebView

    private fun onCreateView() {
        closeButton = activity.findViewById(R.id.closeButton)
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                dismiss()
            }
        })
        progressBar = activity.findViewById(R.id.progressBar)
        // Stays hidden until the first page starts loading.
        progressBar.hide()
    }

    private fun onCreateWebView() {
        webView = activity.findViewById(R.id.webView)
        webView.webViewClient = AuthSocialWebViewClient()
        // Console output is logged only. Returning true marks each message as handled.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                super.onConsoleMessage(consoleMessage)
                LoggerImpl.d(
                    TAG,
                    "ConsoleMessage message = ${consoleMessage?.message()}, line = ${consoleMessage?.lineNumber()}"
                )
                return true
            }
        }
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.defaultTextEncodingName = "UTF-8"
        // With caching off, every load is fetched from the network.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    /**
     * Null or blank text is ignored. Posting to the UI thread lets WebView and scheme callbacks
     * call this from any thread.
     */
    private fun showToast(text: String?) {
        if (text.isNullOrBlank()) return
        activity.runOnUiThread {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The isInitialized check lets this run even if the WebView was never assigned. The cancel
     * result is posted to the main looper, so closeHandler is always called on the main thread
     * after this returns. Closing the activity is left to the handler.
     */
    fun dismiss() {
        if (::webView.isInitialized) {
            webView.stopLoading()
        }
        Handler(Looper.getMainLooper()).post {
            val error = ResultAPI(
                -6,
                ResultAPI.Code.SocialHIVESocialDialogClosed,
                "User Cancel"
            )
            closeHandler.onShowHiveDialogWithData(error, closeParam)
        }
    }

    /**
     * Always reports the press as consumed. It steps back one history entry when one exists,
     * otherwise it dismisses.
     */
    fun onBackPressed(): Boolean {
        if (webView.canGoBackOrForward(-1)) {
            webView.goBackOrForward(-1)
        } else {
            dismiss()
        }
        return true
    }

    /**
     * Example: if subPath equals MYINQUIRY.value, type becomes MYINQUIRY with the inquiry URL. If
     * it equals INQUIRY.value, type stays INQUIRY with the same URL. Any other value gives
     * undefinedRequest plus subPath, with type INQUIRY.
     */
    fun show() {
        url = UrlManager.SocialWeb.undefinedRequest + subPath

        type = HiveDialogType.INQUIRY
        if (subPath == HiveDialogType.MYINQUIRY.value) {
            type = HiveDialogType.MYINQUIRY
            url = UrlManager.CustomerCenter.inquiry
        } else if (subPath == HiveDialogType.INQUIRY.value) {
            url = UrlManager.CustomerCenter.inquiry
        }

        loadUrlCI(url)
    }

    inner class AuthSocialWebViewClient : HiveWebViewClient(AuthSocialSchemeHandler()) {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LoggerImpl.d(TAG, "AuthSocialWebViewClient onPageStarted url = $url")
            progressBar.show()

            // The chatbot page is locked to portrait; other pages restore the original orientation.
            if ((getUrlWithoutParameters(url)).contains(UrlManager.Chatbot.chat)) {
                activity.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
            } else {
                // The original orientation is restored only when the current request is portrait,
                // so a different request set meanwhile is left alone.
                if (activity.requestedOrientation == SCREEN_ORIENTATION_PORTRAIT) {
                    activity.requestedOrientation = originOrientation
                }
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LoggerImpl.d(TAG, "AuthSocialWebViewClient onPageFinished url = $url")
            progressBar.hide()
        }

        /**
         * The error is logged and shown as a toast; the dialog stays open.
         */
        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            LoggerImpl.d(TAG, "AuthSocialWebViewClient receivedErrorEvent error($errorCode):$description}")
            showToast("Error : $description")
        }

        private fun getUrlWithoutParameters(url: String): String {
            val uri: Uri = Uri.parse(url)
            return Uri.Builder()
                .scheme(uri.scheme)
                .authority(uri.authority)
                .path(uri.path)
                .build()
                .toString()
        }
    }

    inner class AuthSocialSchemeHandler : HiveSchemeHandler() {

        /**
         * Returning false lets the WebView load the URL itself, and true means it was handled
         * here. Any exception thrown while handling, including from the helpers, returns false.
         */
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            try {
                LoggerImpl.d(TAG, "schemeEvent url = ${scheme.url}")
                val uri = Uri.parse(scheme.url)
                val uriScheme = uri.scheme
                val query = uri.encodedQuery

                LoggerImpl.dL("schemeEvent uriScheme = $uriScheme, query = $query")

                val infoMap = JSONObject()

                if (!query.isNullOrBlank()) {
                    // Splits on & and then on the first = only, so values may contain =. A pair
                    // without = is dropped, and a repeated key keeps its last value. Decoding
                    // happens after splitting, so encoded & or = inside values survive. For
                    // example, type=camera&quality=80 gives {"type":"camera","quality":"80"}, and
                    // optInt later converts "80" to 80.
                    val queryList: List<String> = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }
                    for (split in queryList) {
                        val queryInfoList = split.split("=".toRegex(), 2)
                        if (queryInfoList.size == 2) {
                            infoMap.put(Uri.decode(queryInfoList[0]), Uri.decode(queryInfoList[1]))
                        }
                    }
                }

                // A c2shub link with any other host, and any other non-web scheme, falls through
                // to the system ACTION_VIEW intent below.
                when (uriScheme) {
                    // Let the WebView load web pages itself.
                    "http", "https" -> {
                        return false
                    }
                    "c2shub" -> {
                        val host = uri.host
                        val path = uri.path ?: ""

                        LoggerImpl.dL("schemeEvent host = $host, path = $path")

                        if (host == "getpicture") {
                            handleGetPictureScheme(infoMap)
                            return true
                        } else if (host == "openbrowser") {
                            handleOpenBrowserScheme(infoMap)
                            return true
                        }
                    }
                }


                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = uri
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                    // A scheme with no matching app shows a toast but still returns true, so the
                    // WebView does not try to load it.
                    showToast("Application does not exist.")
                }

                return true
            } catch (ex: Exception) {
                return false
            }
        }

        /**
         * Missing keys fall back to gallery, a long side of 500, JPEG and quality 100. A type
         * other than camera or gallery does nothing, and no callback reaches the page.
         */
        private fun handleGetPictureScheme(infoMap: JSONObject) {
            LoggerImpl.dL(TAG, "handleGetPictureScheme [$infoMap]")
            LoggerImpl.dR(TAG, "handleGetPictureScheme")
            val sourceType = infoMap.optString("type", "gallery") // gallery, camera [Default: gallery]
            val maxLongSize = infoMap.optInt("maxLongSize", 500) // [Default: 500]
            val outputFileType = infoMap.optString("outputFileType", "JPEG") // [Default: JPEG]
            val quality = infoMap.optInt("quality", 100) // [Default: 100]

            when (sourceType) {
                "camera" -> {
                    HivePicture.getPictureFromCamera(maxLongSize, outputFileType, quality,
                        object : HivePicture.HivePictureResultListener {
                            override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                                // On failure, or when no string arrives, the page callback
                                // receives an empty string, so it is always called once per
                                // result.
                                val base64 = if (result.isSuccess()) { base64encodeString ?: "" } else { "" }
                                loadUrl("javascript:window['native'].getPictureCallback('${base64}')")
                            }
                        })
                }

                "gallery" -> {
                    HivePicture.getPictureFromPhotoPicker(maxLongSize, outputFileType, quality,
                        object : HivePicture.HivePictureResultListener {
                            override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                                val base64 = if (result.isSuccess()) { base64encodeString ?: "" } else { "" }
                                loadUrl("javascript:window['native'].getPictureCallback('${base64}')")
                            }
                        })
                }
            }
        }

        /**
         * Only ActivityNotFoundException is caught here. Other exceptions, such as from a
         * malformed URL, reach schemeEvent's catch, which returns false.
         */
        private fun handleOpenBrowserScheme(infoMap: JSONObject) {
            LoggerImpl.dL(TAG, "handleOpenBrowserScheme [$infoMap]")
            LoggerImpl.dR(TAG, "handleOpenBrowserScheme")
            val url = infoMap.optString("url")

            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                showToast("Browser does not exist.")
            }
        }

    }

}
