package com.galvivo.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.core.putCI
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.adultconfirm.AdultCheck
import com.galvivo.service.databinding.HiveAuthv4AdultConfirmDialogBinding
import com.galvivo.social.SocialKeys
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.core.webview.SchemeHandler as HiveSchemeHandler
import java.io.UnsupportedEncodingException
import java.util.Locale
import org.json.JSONObject

class AdultConfirmView {
    private val activity: Activity
    private val binding: HiveAuthv4AdultConfirmDialogBinding
    private var mWebView: WebView? = null
    /**
     * errorCode -99 is a sentinel: the final post in show() only notifies the listener when a
     * branch has replaced it, so the "Y" path, which opens the page instead, reports nothing until
     * dismiss().
     */
    private var result = ResultAPI(-99, ResultAPI.Code.CommonUnknown, "")
    /**
     * Written by the scheme handler, read and then cleared to null by dismiss(); a null value
     * there means the user left without a page result.
     */
    private var queryParameterResult: String? = null
    private var queryParameterResultMsg: String? = null

    // 현재 사용중인 goback 버튼; 활성/비활성 2종류.
    private lateinit var gobackButton: HiveAnimationButton

    /**
     * Custom HiveWebView Scheme Handler
     */
    private val schemeHandler: HiveSchemeHandler = object : HiveSchemeHandler() {
        // Returns true only for a URL with scheme "c2s" and host "adultAuthResult", which consumes
        // the navigation. Every other URL, and any parse exception (logged only), returns false so
        // the base client handles it.
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.d("[AdultConfirm] schemeEvent")
            try {
                val parseUri = Uri.parse(scheme.url)

                if (parseUri.scheme == "c2s") {
                    when (parseUri.host) {
                        "adultAuthResult" -> {
                            // A missing query parameter yields null here; dismiss() then treats
                            // the outcome as a cancel and supplies a default message.
                            queryParameterResult = parseUri.getQueryParameter("result")
                            queryParameterResultMsg = parseUri.getQueryParameter("result_msg")

                            LoggerImpl.d("[AdultConfirm] queryParameterResult : ${queryParameterResult ?: "null"}")
                            LoggerImpl.d("[AdultConfirm] queryParameterResultMsg : ${queryParameterResultMsg ?: "null"}")

                            dismiss()
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
                LoggerImpl.w("[AdultConfirm] schemeEvent error: $e")
            }

            return false
        }
    }

    private var playerInfo: AuthV4.PlayerInfo? = null
    private var listener: Auth.AuthAdultConfirmListener? = null

    /**
     * Shared by both public constructors, so the binding is inflated even when the listener is
     * missing.
     */
    private constructor(activity: Activity) {
        this.activity = activity
        binding = HiveAuthv4AdultConfirmDialogBinding.inflate(activity.layoutInflater)
    }

    constructor(activity: Activity, listener: Auth.AuthAdultConfirmListener?) : this(activity) {
        LoggerImpl.d("[AdultConfirm] create")
        // With a null listener the object is still built, but listener stays null, so every later
        // listener?.onAuthAdultConfirm call does nothing.
        if (listener == null) {
            LoggerImpl.w("[AdultConfirm] show - listener is null")
            return
        }
        playerInfo = null
        this.listener = listener
    }

    /**
     * Supplying playerInfo makes show() post its playerId and playerToken instead of the current
     * account's vid and access token.
     */
    constructor(activity: Activity, playerInfo: AuthV4.PlayerInfo, listener: Auth.AuthAdultConfirmListener?) : this(activity) {
        LoggerImpl.d("[AdultConfirm] create")
        if (listener == null) {
            LoggerImpl.w(null, "[AdultConfirm] show - listener is null")
            return
        }

        this.playerInfo = playerInfo
        this.listener = listener
    }

    /**
     * Assigned in show() just before the views are built; this class never reads it.
     */
    var viewResizer: ViewResizer? = null

    /*
     *  Module Function - start
     */
    // 액션바 기본 아이콘 생성
    private fun createBaseView() {
        // Closing runs dismiss() with no page result, which reports (-6, AuthUserCanceled, "user
        // canceled").
        binding.hiveAdultConfirmCloseBtn.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                dismiss()
            }
        })

        // goback 버튼은 초기에 비활성화 상태.
        // goback가능 / 불가능 유무를 HiveWebView 유무로 판단해야하기때문에 웹뷰 호출 후 컨테이너가 그려지고 난 이후에
        // createWebView() -> setWebViewClient에서 등록된 WebViewCallBack 내의 onPageFinished 콜백 함수를 통해 결과를 받을 수 있다.
        gobackButton = binding.hiveAdultConfirmGobackDeactiveBtn.apply {
            setActionUpEventType(HiveAnimationButton.ActionUpAnimationType.USE_OFF_ANIMATION)
        }

        // Spinner 가 뜨고, webview 로 인하여 로딩이 가려져야함.
        binding.hiveAdultConfirmWebviewSpinner.hide()
    }

    /**
     * postString is the JSON body built in show(). It is sent as the POST body of the first
     * request; if encoding fails and leaves no bytes, the URL is loaded with a plain GET instead.
     */
    private fun createWebView(url: String, postString: String) {
        // WebView 컨테이너(레이아웃) 탑재
        val hiveAdultConfirmWebview = binding.hiveAdultConfirmWebview
        hiveAdultConfirmWebview.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        // WebView 초기화
        hiveAdultConfirmWebview.setInitialScale(0)
        hiveAdultConfirmWebview.setPadding(0, 0, 0, 0)
        hiveAdultConfirmWebview.settings.loadWithOverviewMode = true // WebView 화면크기에 맞추도록 설정 - setUseWideViewPort 와 같이 써야함.
        hiveAdultConfirmWebview.settings.builtInZoomControls = true // 줌 설정 여부
        hiveAdultConfirmWebview.settings.useWideViewPort = true // 넓은 곳에 맞추도록 설정 - setLoadWithOverviewMode 와 같이 써야함.
        hiveAdultConfirmWebview.settings.javaScriptEnabled = true // 웹뷰내 자바스크립트 사용 설정 - 사용하지 않으면 view 통해서 처리해야함.
        hiveAdultConfirmWebview.settings.cacheMode = WebSettings.LOAD_NO_CACHE // 웹뷰 캐쉬 사용 여부 - LOAD_DEFAULT:기본적으로 cache를 사용, LOAD_NO_CACHE:웹브라우저가 캐쉬를 사용하지 않도록 설정, LOAD_CACHE_ELSE_NETWORK:로드는 이용가능한 캐쉬를 사용 (캐쉬가 만료 되어도 사용), LOAD_CACHE_ONLY:네트워크에 접근을 하지 않고, 캐쉬를 사용

        // WebView 주요 콜백 등록
        hiveAdultConfirmWebview.webViewClient = WebViewCallBack(activity)
        // Replaces the page's JavaScript alert with a native dialog.
        hiveAdultConfirmWebview.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView,
                url: String,
                message: String,
                result: JsResult,
            ): Boolean {
                LoggerImpl.dL(null, "[AdultConfirm] onJsAlert: $message")
                LoggerImpl.dR(null, "[AdultConfirm] onJsAlert")

                // The dialog cannot be cancelled, so OK is the only way out, and it calls
                // result.confirm(), which lets the page's script continue. Returning true tells
                // the WebView the alert was handled here.
                AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok) { dialog, which -> result.confirm() }
                    .setCancelable(false)
                    .create()
                    .show()
                return true
            }
        }

        var byteArray: ByteArray? = null
        try {
            byteArray = postString.toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            LoggerImpl.w(null, "[AdultConfirm] showWebView error: $e")
        }

        if (byteArray != null) {
            hiveAdultConfirmWebview.postUrl(url, byteArray)
        } else {
            hiveAdultConfirmWebview.loadUrl(url)
        }

        // WebView 전역 적용
        mWebView = hiveAdultConfirmWebview
    }

    /*
     *  Module Function - end
     */

    /*
     *  Event Function - start
     */
    // 성인인증 웹 화면 닫기
    fun dismiss() {
        LoggerImpl.d("[AdultConfirm] dismiss")

        // schema 통해서 전달받은 값의 리설트에 따라 result 값을 결정
        val main = Handler(Looper.getMainLooper())
        main.post {
            // The comparison is case-sensitive: only an exact "Y" counts as success. For example,
            // result=Y with an empty result_msg gives (0, Success, "authorization success"). A
            // value such as "N" with message "under age" gives (-6, AuthUserCanceled, "under
            // age").
            if ("Y" == queryParameterResult) {
                LoggerImpl.d(null, "[AdultConfirm] authorization success")
                if (queryParameterResultMsg.isNullOrEmpty()) {
                    queryParameterResultMsg = "authorization success"
                }
                result = ResultAPI(0, ResultAPI.Code.Success, queryParameterResultMsg)
            } else {
                LoggerImpl.d(null, "[AdultConfirm] authorization failed")
                if (queryParameterResultMsg.isNullOrEmpty()) {
                    queryParameterResultMsg = "user canceled"
                }
                result = ResultAPI(-6, ResultAPI.Code.AuthUserCanceled, queryParameterResultMsg)
            }

            listener?.onAuthAdultConfirm(result)

            // Clearing both fields means a later dismiss() without a new scheme callback reports a
            // cancel rather than repeating the previous result.
            queryParameterResult = null
            queryParameterResultMsg = null
        }
    }

    /**
     * Always returns true, so the back key is treated as consumed even before the web view exists.
     * With history it steps back one page; otherwise it ends the flow through dismiss().
     */
    fun onBackPressed(): Boolean {
        LoggerImpl.d("[AdultConfirm] onBackPressed")
        // 백키를 실행하는 웹뷰 액션은 ActionBar 의 백키와 같다.
        val webView = mWebView
        webView?.run {
            if (canGoBack()) {
                goBack()
                return true
            } else {
                dismiss()
                return true
            }
        }
        return true
    }

    /**
     * 성인 인증 웹 화면 열기
     */
    fun show() {
        // The Protocol factory builds its response object through AdultCheck's no-argument
        // constructor, found by reflection.
        val protocol = Protocol { AdultCheck::class.java.getDeclaredConstructor().newInstance() }
        protocol.setParam(HiveKeys.KEY_api, "adult_auth_check")
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_appversion, Android.appVersion)
        protocol.setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
        protocol.setParam(HiveKeys.KEY_did, Property.INSTANCE.getValue(AuthKeys.DID))
        protocol.setParam(HiveKeys.KEY_country, Android.country)
        protocol.setParam(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
        protocol.setParam(HiveKeys.KEY_uid, Property.INSTANCE.getValue(SocialKeys.UID))
        protocol.setParam(HiveKeys.KEY_vid_sessionkey, HiveLifecycle.account.accessToken)
        protocol.setParam(HiveKeys.KEY_uid_sessionkey, Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN))
        protocol.setParam(HiveKeys.KEY_world, ConfigurationImpl.serverId)
        // Callback with the parsed response. Every early exit below posts its own listener call
        // and returns before the final post at the end of this block.
        protocol.request(fun(adultCheck: AdultCheck) {
            val responseResult: String?
            val responseResultMsg: String?
            val authUrl: String

            if (adultCheck.response.isSuccess) {
                responseResult = adultCheck.response.adultConfirmResult
                responseResultMsg = adultCheck.response.adultConfirmResultMsg
                // optString returns an empty string when "auth_url" is absent.
                authUrl = adultCheck.response.contentJSONObject.optString("auth_url")
            } else {
                LoggerImpl.w(null, "[AdultConfirm] onRequestNetworkTaskListener network error")
                result = ResultAPI(-5, ResultAPI.Code.AuthNetworkErrorRequestAdultConfirm, "[AdultConfirm] onRequestNetworkTaskListener network error")

                val main = Handler(Looper.getMainLooper())
                main.post { listener?.onAuthAdultConfirm(result) }

                return
            }

            // A success response without a result value is reported as (-8,
            // AuthInvalidServerResponse).
            if (responseResult.isNullOrBlank()) {
                LoggerImpl.w("[AdultConfirm] httpClientResponse error")
                result = ResultAPI(-8, ResultAPI.Code.AuthInvalidServerResponse, "httpClientResponse error : responseResult is null")

                val main = Handler(Looper.getMainLooper())
                main.post { listener?.onAuthAdultConfirm(result) }

                return
            }

            // Uppercased with Locale.US so "y" and "n" also match. For example, "n" becomes "N"
            // and reports (0, Success, "adult confirm skip"). Any other value, such as "E",
            // reports (-8, AuthServerResponseNotSuccessful) with the server's message.
            when (responseResult.uppercase(Locale.US)) {
                "Y" -> {
                    LoggerImpl.d("[AdultConfirm] responseResult success")
                    // The body starts from the JSONObject returned by putCI, then gets appid, vid
                    // and vid_sessionkey added.
                    val postString = putCI(JSONObject())

                    var tempPlayerId: String?
                    var tempPlayerToken: String?
                    try {
                        val info = playerInfo
                        if (info == null) {
                            val account = HiveLifecycle.account
                            // Without playerInfo, the current account supplies the credentials,
                            // and a null vid or access token is posted as an empty string.
                            tempPlayerId = account.vid ?: ""
                            tempPlayerToken = account.accessToken ?: ""
                        } else {
                            tempPlayerId = info.playerId.toString()
                            tempPlayerToken = info.playerToken
                        }
                        postString.put("appid", ConfigurationImpl.appId)
                        postString.put("vid", tempPlayerId)
                        postString.put("vid_sessionkey", tempPlayerToken)
                    } catch (e: Exception) {
                        LoggerImpl.w(null, "[AdultConfirm] show - invalid user.")
                        result = ResultAPI(-9, ResultAPI.Code.AuthInvalidUser, "[AdultConfirm] invalid user.")

                        val main = Handler(Looper.getMainLooper())
                        main.post { listener?.onAuthAdultConfirm(result) }

                        return
                    }

                    val mainHandler = Handler(Looper.getMainLooper())
                    val finalPostString = postString.toString()

                    mainHandler.post(Runnable {
                        LoggerImpl.d("[AdultConfirm] create view")
                        // View work must run on the main thread, so it is posted there. Replacing
                        // the activity's content with this layout is what makes the page visible.
                        activity.setContentView(binding.root)

                        viewResizer = ViewResizer(activity)

                        createBaseView()
                        createWebView(authUrl, finalPostString)
                    })
                }
                "N" -> {
                    LoggerImpl.d(null, "[AdultConfirm] onRequestNetworkTaskListener skip")
                    result = ResultAPI(0, ResultAPI.Code.Success, "adult confirm skip")
                }
                else -> {
                    LoggerImpl.w(null, "[AdultConfirm] onRequestNetworkTaskListener failed")
                    result = ResultAPI(-8, ResultAPI.Code.AuthServerResponseNotSuccessful, responseResultMsg)
                }
            }

            // On the "Y" path result is not reassigned here, so with the initial sentinel nothing
            // is sent now; the outcome arrives later through dismiss().
            val main = Handler(Looper.getMainLooper())
            main.post {
                // Dismiss 함수를 거쳐 listener를 call 한게 아니므로 직접 호출
                if (result.errorCode != -99) {
                    listener?.onAuthAdultConfirm(result)
                }
            }
        })
    }

    /*
     *  Event Function - end
     */

    /*
     *  Custom Event Class - start
     */
    // 웹뷰 콜백
    inner class WebViewCallBack(var context: Context) : HiveWebViewClient(schemeHandler) {
        override fun onLoadResource(view: WebView, url: String) {
            LoggerImpl.d("[AdultConfirm] onLoadResource url : $url")
            super.onLoadResource(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.d(null, "[AdultConfirm] onPageStarted url : $url")
            // Shown on each page start and hidden on finish or on any of the error callbacks
            // below, so a failed load does not leave it spinning.
            binding.hiveAdultConfirmWebviewSpinner.show()

            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LoggerImpl.d("[AdultConfirm] onPageFinished url: $url")
            // 웹 페이지에 로딩 결과에따라 goback 버튼 동적 변화하도록 로직 처리.
            convertWebViewHGoBackBtn()

            // Spinner 가 뜨고, webview 로 인하여 로딩이 가려져야함.
            binding.hiveAdultConfirmWebviewSpinner.hide()
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            // Only a main-frame failure hides the spinner; errors on subresources are left to the
            // base client.
            if (request.isForMainFrame) {
                LoggerImpl.d("[AdultConfirm] onReceivedHttpError statusCode: ${errorResponse.statusCode}, failingUrl: ${request.url}")
                binding.hiveAdultConfirmWebviewSpinner.hide()
            }

            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            LoggerImpl.d("[AdultConfirm] onReceivedSslError errorCode: ${error.primaryError}, failingUrl: ${error.url}")
            // The spinner is hidden first; how the SSL error is then resolved is left to the
            // HiveWebViewClient implementation.
            binding.hiveAdultConfirmWebviewSpinner.hide()
            super.onReceivedSslError(view, handler, error)
        }

        /**
         * Unlike the other overrides, this one does not call super; it only logs and hides the
         * spinner.
         */
        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            LoggerImpl.w("[AdultConfirm] receivedErrorEvent errorCode: $errorCode, $description, failingUrl: $failingUrl")
            binding.hiveAdultConfirmWebviewSpinner.hide()
        }
    }

    // ActionBar - GoBack Button 을 webview 로딩상태에맞도록 로직 추가.
    private fun convertWebViewHGoBackBtn() {
        val webView = mWebView

        webView?.let {
            if (webView.canGoBack() && gobackButton.id == binding.hiveAdultConfirmGobackDeactiveBtn.id) {
                LoggerImpl.i(null, "[AdultConfirm] convertWebViewHGoBackBtn, gobackButton set active")
                gobackButton.visibility = View.INVISIBLE
                gobackButton = binding.hiveAdultConfirmGobackBtn.apply {
                    visibility = View.VISIBLE
                    // ActionBar - GoBack Button 클릭
                    setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
                        override fun onClick() {
                            webView.goBack()
                        }
                    })
                    setActionUpEventType(HiveAnimationButton.ActionUpAnimationType.USE_OFF_ANIMATION)
                }
            } else if (!webView.canGoBack() && gobackButton.id == binding.hiveAdultConfirmGobackBtn.id) {
                LoggerImpl.i(null, "[AdultConfirm] convertWebViewHGoBackBtn, gobackButton set deactive")
                gobackButton.visibility = View.INVISIBLE
                // The inactive button has no click listener set in this class, so it only shows
                // that there is no page to return to.
                gobackButton = binding.hiveAdultConfirmGobackDeactiveBtn.apply {
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /*
     *  Custom Event Class - end
     */
}
