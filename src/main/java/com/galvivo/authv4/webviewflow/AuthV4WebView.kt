/*
 * Hosts a web page inside the given activity's own content view, shows a spinner while pages load,
 * and reports one outcome through AuthV4WebViewListener. The secondary constructor stores the url,
 * POST data and the expected return scheme and host, then builds the view; show() then loads the
 * url, building the view first if needed. Custom-scheme navigations reach AuthV4WebSchemeHandler,
 * which either ends the flow with the matched url or passes hive-style links to handleHiveScheme
 * for close, browser and picture actions. WebViewCallBack tracks page loads, records load errors,
 * and on a timeout swaps in a mirror url and reloads. dismiss() is the single exit: it posts to
 * the main thread, delivers either select or the recorded error, and then clears the listener.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.Logger
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.base.HivePicture
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.core.webview.SchemeHandler
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.ResourceIds
import com.galvivo.ui.Resource
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.core.webview.SchemeHandler as HiveSchemeHandler

/**
 * Hive AuthV4 WebView Dialog
 *
 * @constructor
 * Construct AuthV4WebViewDialog
 *
 * @param activity Base Activity
 */
open class AuthV4WebView(
    protected var activity: Activity
) {
    /**
     * Webview
     */
    protected lateinit var webView: HiveWebView

    /**
     * progress bar
     */
    protected var progressBar: ProgressBar? = null

    var viewResizer : ViewResizer? = null

    /**
     * Result hive string
     */
    protected var select: String? = null

    /**
     * callback results error
     */
    internal var webViewErrorCode: Int = 0
    /**
     * Set only by receivedErrorEvent, together with webViewErrorCode; they reach the listener only
     * when that code is non-zero.
     */
    internal var webViewDescription: String? = null
    internal var webViewFailingUrl: String? = null

    /**
     * url for the initial webview load subscribe
     */
    protected var url: String = ""

    /**
     * Request POST data for the initial webview load subscribe
     */
    protected var postData: String? = null

    /**
     * Return scheme : ex) hivealbum://
     */
    protected var scheme: String? = null

    /**
     * Return host : ex) hivealbum://result
     */
    protected var host: String? = null

    /***
     * Event Listener for AuthV4WebViewDialog Class
     *
     * @see AuthV4WebViewListener
     */
    protected var authV4WebViewDialogListener: AuthV4WebViewListener? = null

    /**
     * Select the type of close button
     */
    protected var closeButtonType = CloseButtonType.TYPE_NORMAL

    /**
     * loading text
     */
    internal var loadingText: String? = "Loading..."

    /**
     * constructor with callback & AuthV4 Configuration
     *
     * @param activity Base Activity
     * @param url Url to load
     * @param postData POST data to subscribe
     * @param scheme scheme subscribe
     * @param host host subscribe
     * @param buttonType CloseButton Type : TYPE_NORMAL : append close button / TYPE_NONE : no close button
     * @param onPostWebViewListener Callback
     */
    constructor(
        activity: Activity,
        url: String,
        postData: String? = null,
        scheme: String? = null,
        host: String? = null,
        buttonType: CloseButtonType = CloseButtonType.TYPE_NORMAL,
        onPostWebViewListener: AuthV4WebViewListener
    ) : this(activity) {
        LoggerImpl.dL(AuthV4.TAG, "[AuthV4WebViewDialog] \nurl : $url\npostData : $postData")
        LoggerImpl.dR(AuthV4.TAG, "[AuthV4WebViewDialog] \nurl : $url")
        this.url = url
        // A blank or null value is stored as "", which loadWebView treats as blank, so the page is
        // loaded with a plain GET instead of a POST.
        this.postData = if (postData.isNullOrBlank()) "" else postData
        this.scheme = scheme
        this.host = host
        closeButtonType = buttonType
        authV4WebViewDialogListener = onPostWebViewListener

        // The view is built here, so a later show() finds webView initialized and only loads the
        // url.
        createWebView()
    }

    /**
     * localized loading text
     */
    init {
        // The init block belongs to the primary constructor, so it runs before the secondary
        // constructor body and replaces the "Loading..." default with the resource string.
        loadingText = Resource.getString("hive_useragree_dialog_loading")
    }
    /**
     * Method to create webview & set webviewclient, webview settings
     */
    open fun createWebView(webViewClient: HiveWebViewClient = WebViewCallBack(AuthV4WebSchemeHandler())) {
        // This replaces the activity's whole layout; the webview, spinner and close-button ids
        // looked up below must exist in this layout or the lookups fail.
        activity.setContentView(Resource.getLayoutId(activity, "hive_authv4_dialog"))

        this.viewResizer = ViewResizer(this.activity)

        val transparentColor = ColorDrawable(Color.BLACK)
        // 204 of 255 makes the black backdrop about 80% opaque, and the webview itself is made
        // transparent below so this dimming shows through.
        transparentColor.alpha = 204

        this.activity.window?.decorView?.background = transparentColor

        webView = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview"))

        webView.setBackgroundColor(Color.TRANSPARENT)

        // progress bar
        progressBar = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview_spinner"))

        // Hidden until WebViewCallBack.onPageStarted shows it for the first load.
        progressBar?.visibility = View.GONE

        val btn = activity.findViewById<HiveAnimationButton>(Resource.getViewId(activity, "hive_authv4_close_button"))

        // Styling is applied before the click listener, and with TYPE_NONE the button is hidden,
        // so this listener is then never reached by a tap.
        setButtonType(closeButtonType, btn)

        btn.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                // Closing by hand delivers whatever select holds, which is null if no scheme url
                // has matched yet, or the recorded error if a load failed.
                dismiss()
            }
        })

        // setting webview
        setWebViewSettings(webViewClient)
    }

    /**
     * Dismissing method
     * delivers the select string or the error to the listener<br></br>
     */
    open fun dismiss() {
        progressBar?.visibility = View.GONE

        // The lateinit check lets dismiss run before createWebView without throwing; loading is
        // stopped only while the webview is on screen.
        if (::webView.isInitialized && webView.isShown) {
            webView.stopLoading()
        }

        // Posting to the main looper runs the listener on the main thread, after the WebView
        // callback that triggered dismiss has returned.
        Handler(Looper.getMainLooper()).post {
            authV4WebViewDialogListener?.let {
                LoggerImpl.d(AuthV4.TAG, "[AuthV4WebViewDialog] Code check :::: $webViewErrorCode\n")
                // Zero means no load error was recorded, so the result string is delivered; any
                // other code sends the stored error details instead.
                when (webViewErrorCode) {
                    0 -> {
                        authV4WebViewDialogListener?.onWebViewFinish(select)
                    }
                    else -> {
                        authV4WebViewDialogListener?.onReceivedError(
                            webViewErrorCode,
                            webViewDescription,
                            webViewFailingUrl
                        )
                    }
                }
                // Clearing the listener means any later dismiss call, from a button, back press or
                // error, delivers nothing more.
                authV4WebViewDialogListener = null
            }
        }
    }

    /**
     * Method to load initial url webview
     */
    internal fun loadWebView() {
        // Non-blank data is sent as a POST body encoded in UTF-8; a failure here is only logged,
        // so the listener is not told about it.
        if(!postData.isNullOrBlank()) {
            try {
                webView.postUrlCI(url, postData?.toByteArray(Charsets.UTF_8))
            } catch (e: Throwable) {
                Logger.w(message = "[AuthV4WebViewDialog] loadWebView catching: $e")
            }
        }else{
            // GET path, also used when a mirror-url timeout reloads the page with the new url.
            webView.loadUrl(url)
        }
    }

    /**
     * Method to receive return value
     */
    open fun handleHiveScheme(uri: Uri): Boolean {
        LoggerImpl.dL(AuthV4.TAG, "[AuthV4WebViewDialog] \nhandleHiveScheme: $uri\n")
        LoggerImpl.dR(AuthV4.TAG, "[AuthV4WebViewDialog] \nhandleHiveScheme: ${uri.toString().length}\n")
        // While true, the uri itself becomes the result and the view closes at the end; actions
        // that keep the page open set it to false.
        var notFiltered = true
        val host = uri.host

        if (host != null) {
            // A "close" host, a null host or any host not listed keeps notFiltered true, so the
            // view closes with the full uri as the result.
            when (uri.host) {
                "close" -> Unit
                "openbrowser" -> {
                    try {
                        // With close=true the view also closes after the browser opens; without
                        // the parameter the page stays open.
                        notFiltered = uri.getBooleanQueryParameter("close", false)
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        // If this throws, for example when no activity can handle the intent, the
                        // catch below restores closing with the uri as the result.
                        intent.data = Uri.parse(uri.getQueryParameter("url"))
                        this.activity.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        notFiltered = true
                    }
                }
                /**
                 * hive://getpicture/?type=camera&outputFileType=JPEG&quality=90&maxLongSize=500
                 * hive://getpicture/?type=gallery&outputFileType=PNG&maxLongSize=500
                 * if empty : default value (outputFileType JPEG, quality 100, maxLongSize 500)
                 */
                "getpicture" -> {
                    // Picture requests never close the view; their result returns to the page
                    // through JavaScript instead.
                    notFiltered = false
                    // A missing type, or one that cannot be read, falls back to "gallery".
                    val type = try {
                        uri.getQueryParameter("type") ?: "gallery"
                    } catch (e: Exception) {
                        e.printStackTrace()
                        "gallery"
                    }
                    val maxLongSize = try {
                        val str = uri.getQueryParameter("maxLongSize") ?: "500"
                        // A non-numeric value such as "abc" throws NumberFormatException and falls
                        // back to 500; quality below works the same way with a default of 100.
                        Integer.parseInt(str)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        500
                    }
                    var outputFileType = "JPEG"
                    try{
                        uri.getQueryParameter("outputFileType")?.let {
                            outputFileType = it
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val quality = try {
                        val str = uri.getQueryParameter("quality") ?: "100"
                        Integer.parseInt(str)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        100
                    }

                    // A type other than "camera" or "gallery" starts nothing, yet the view still
                    // stays open because notFiltered is already false.
                    when (type) {
                        "camera" -> {
                            HivePicture.getPictureFromCamera(
                                maxLongSize,
                                outputFileType,
                                quality,
                                object : HivePicture.HivePictureResultListener {
                                    override fun onHivePictureResult(
                                        result: ResultAPI,
                                        base64encodeString: String?
                                    ) {
                                        // On failure the page receives an empty string, because
                                        // null is replaced with "" when the script is built.
                                        val pictureData: String? = if (result.isSuccess()) {
                                            base64encodeString
                                        } else {
                                            null
                                        }

                                        // The base64 text is placed inside a single-quoted
                                        // JavaScript string and run in the page by calling
                                        // window['native'].getPictureCallback.
                                        webView.loadUrl("javascript:window['native'].getPictureCallback('${pictureData ?: ""}')")
                                    }
                                })
                        }
                        "gallery" -> {
                            HivePicture.getPictureFromPhotoPicker(
                                maxLongSize,
                                outputFileType,
                                quality,
                                object : HivePicture.HivePictureResultListener {
                                    override fun onHivePictureResult(
                                        result: ResultAPI,
                                        base64encodeString: String?
                                    ) {
                                        val pictureData: String? = if (result.isSuccess()) {
                                            base64encodeString
                                        } else {
                                            null
                                        }

                                        webView.loadUrl("javascript:window['native'].getPictureCallback('${pictureData ?: ""}')")
                                    }
                                })
                        }
                    }
                }
            }
        }

        if (notFiltered) {
            select = uri.toString()
            dismiss()
        }

        // Always true, so the caller treats the url as handled whether or not the view closed.
        return true
    }

    /**
     * @return boolean for doing go back with webview
     */
    internal open fun internalBackPressed(): Boolean {
        // Back first steps through the webview history; only when there is none does it stop
        // loading and dismiss, and it always reports the press as consumed.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            progressBar?.visibility = View.GONE
            if (webView.isShown) {
                webView.stopLoading()
            }

            dismiss()
        }
        return true
    }

    /**
     * @return boolean for doing go back with webview in an action backPressed
     */
    open fun onBackPressed(): Boolean {
        return internalBackPressed()
    }

    /***
     *  HiveWebViewClient for AuthV4WebViewDialog Class
     */
    protected open inner class WebViewCallBack(schemeHandler: SchemeHandler) :
        HiveWebViewClient(schemeHandler) {
        var webViewTimeoutFlag = true // Cleared once the page finishes or fails, so a pending timeout does nothing
        /**
         * Runs on the main looper and receives message 0 sent from onPageStarted; it acts only
         * while webViewTimeoutFlag is still true.
         */
        private val timeoutHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    0 -> {
                        if(webViewTimeoutFlag) {
                            // Nothing shown sets the flag back to true, so a timeout takes effect
                            // only if it fires before the first page finishes or fails.
                            webViewTimeoutFlag = false
                            this@AuthV4WebView.progressBar?.visibility = View.GONE
                            // With no mirror url nothing is reloaded: the spinner stays hidden and
                            // the current page is left as it is.
                            UrlManager.getMirrorUrl(this@AuthV4WebView.url)?.let {
                                this@AuthV4WebView.url = it

                                LoggerImpl.eL("\n[AuthV4WebView] Mirror Url: $it")
                                LoggerImpl.eR("\n[AuthV4WebView] Mirror Url enable")
                                // The toast showing the mirror url appears only when
                                // Configuration.useLog is on.
                                if (Configuration.useLog) {
                                    Android.runOnMainThread {
                                        Toast.makeText(Configuration.context, "[AuthV4WebView] Mirror Url: $it", Toast.LENGTH_LONG).show()
                                    }
                                }
                                // Reloads with the mirror url and the same postData, so a POST
                                // request is sent again.
                                this@AuthV4WebView.loadWebView()
                            }
                        }
                    }
                }
                super.handleMessage(msg)
            }
        }
        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.i(AuthV4.TAG, "[AuthV4WebViewDialog] \nonPageFinished: $url\n")
            // Delayed timeout messages are not removed from the handler; clearing the flag turns
            // them into no-ops.
            webViewTimeoutFlag = false
            progressBar?.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.i(AuthV4.TAG, "[AuthV4WebViewDialog] \nonPageStarted: $url\n")
            progressBar?.visibility = View.VISIBLE

            // The delay is the connect timeout read as seconds, so a value of 10 gives 10 * 1000 =
            // 10000 ms; one message is queued for every page start.
            timeoutHandler.sendEmptyMessageDelayed(0, ConfigurationImpl.getHttpConnectTimeout() * 1000L)
            super.onPageStarted(view, url, favicon)
        }

        override fun receivedErrorEvent(
            view: WebView, errorCode: Int, description: String?, failingUrl: String?
        ) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4WebViewDialog] \nreceivedErrorEvent: $errorCode$description\n")
            // Set webview error results
            webViewErrorCode = errorCode
            // The details are stored before dismiss, so its posted block sees a non-zero code and
            // calls onReceivedError instead of onWebViewFinish.
            webViewDescription = description
            webViewFailingUrl = failingUrl
            webViewTimeoutFlag = false
            progressBar?.visibility = View.GONE
            dismiss()
        }
    }

    /***
     *  HiveSchemeHandler for AuthV4WebViewDialog Class
     */
    private inner class AuthV4WebSchemeHandler : HiveSchemeHandler() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.iL(AuthV4.TAG, "[AuthV4WebViewDialog] \nschemeEvent: $scheme\n")
            LoggerImpl.iR(AuthV4.TAG, "[AuthV4WebViewDialog] \nschemeEvent")

            try {
                // A url whose scheme and host both equal the subscribed pair ends the flow at
                // once, with the full url as the result.
                if (this@AuthV4WebView.scheme == scheme.scheme && this@AuthV4WebView.host == scheme.host) {
                    select = scheme.url
                    dismiss()
                    return true
                } else if ("hive" == scheme.scheme || "c2shub" == scheme.scheme || this@AuthV4WebView.scheme == scheme.scheme) {
                    return this@AuthV4WebView.handleHiveScheme(Uri.parse(scheme.url))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return super.schemeEvent(view, scheme)
        }
    }

    /**
     *  Enum for set close button
     *
     */
    enum class CloseButtonType {
        /**
         * TYPE_THEME leaves the button as the layout styles it, and TYPE_SIGN_IN_APPLE uses the
         * same close images as TYPE_NORMAL.
         */
        TYPE_NONE, TYPE_NORMAL, TYPE_THEME,
        TYPE_SIGN_IN_APPLE
    }

    /***
     *  Callback interface for AuthV4 WebView Class.
     *
     */
    interface AuthV4WebViewListener {
        /**
         * Receives select: the matched or hive-scheme url, or null when the view closes without
         * one.
         */
        fun onWebViewFinish(scheme: String?)

        /**
         * callback results error for WebView
         */
        fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?)
    }

    /**
     *  Method for setting webview
     *
     */
    protected fun setWebViewSettings(webViewClient: HiveWebViewClient, hiveWebChromeClient: WebChromeClient? = null) {
        // Setting
        webView.settings.setBuiltInZoomControls(true)
        // Lets the page use its viewport meta tag and size to the screen width.
        webView.settings.useWideViewPort = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.domStorageEnabled = true
        webView.setPadding(0, 0, 0, 0)
        // The client must be in place before loadWebView runs, since it handles scheme routing,
        // the spinner and the timeout.
        webView.webViewClient = webViewClient
        // A chrome client is set only when one is passed; the default call from createWebView
        // passes none.
        if (hiveWebChromeClient != null) {
            webView.webChromeClient = hiveWebChromeClient
        }

        // JavaScript must stay enabled for the getPictureCallback calls injected by
        // handleHiveScheme.
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // Each load goes to the network instead of the cache.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    /**
     * Method for set close button
     */
    protected fun setButtonType(buttonType: CloseButtonType, button: HiveAnimationButton) {
        when (buttonType) {
            CloseButtonType.TYPE_NONE -> {
                button.visibility = View.GONE
            }

            CloseButtonType.TYPE_NORMAL -> {
                val closeDarkBtn = ResourceIds.drawable.hive_default_popup_btn_close_up_dark
                button.setImageResource(closeDarkBtn)
                button.setOffAnimationResourcesId(ResourceIds.drawable.hive_default_popup_btn_close_down_dark)
                button.setOnAnimationResourcesId(closeDarkBtn)
            }

            // The button keeps whatever image the layout gives it.
            CloseButtonType.TYPE_THEME -> Unit

            CloseButtonType.TYPE_SIGN_IN_APPLE -> {
                val closeDarkBtn = ResourceIds.drawable.hive_default_popup_btn_close_up_dark
                button.setImageResource(closeDarkBtn)
                button.setOffAnimationResourcesId(ResourceIds.drawable.hive_default_popup_btn_close_down_dark)
                button.setOnAnimationResourcesId(closeDarkBtn)
            }
        }
    }

    /**
     * method for subscribing & launching webview
     */
    open fun show() {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4WebViewDialog] show")
        // Needed when only the primary constructor was used, which does not build the view; the
        // url then stays "" and no listener is set.
        if (!::webView.isInitialized) {
            createWebView()
        }
        loadWebView()
    }
}
