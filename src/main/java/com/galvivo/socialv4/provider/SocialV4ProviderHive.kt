package com.galvivo.socialv4.provider

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.base.Android
import com.galvivo.base.HivePicture
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.Scheme
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.core.webview.HiveWebView
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.protocol.UrlManager
import com.galvivo.socialv4.SocialV4Impl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.common.HiveUi
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.view.HiveCustomViewBanner
import com.galvivo.core.webview.SchemeHandler as HiveSchemeHandler
import java.net.URLDecoder
import org.json.JSONException
import org.json.JSONObject

object SocialV4ProviderHive : SocialV4ProviderAdapter(SocialV4.ProviderType.HIVE) {

    override fun getServiceName() = providerType.name

    override fun disconnect() {
    }

    override fun isConnected() = true

    /**
     * Reports 0 without calling the listener.
     */
    override fun isAuthorized(listener: SocialV4RequestListener) = 0

    private class SocialV4SchemeHandler : HiveSchemeHandler() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.d("[SocialV4WebViewClient] schemeEvent: $scheme")
            return if (scheme.scheme == "hivesocial" && scheme.host == "sharesns") {
                LoggerImpl.d("[SocialV4WebViewClient] schemeEvent handle \"sharesns\"")
                // A missing title becomes an empty string.
                val title = scheme.parameter["title"] as String? ?: ""
                // The url parameter is decoded as UTF-8; a decode error and a missing parameter
                // both give an empty string, and the share is still requested with it.
                val uaShareUrl = (scheme.parameter["url"] as String?)?.let {
                    try {
                        URLDecoder.decode(it, Charsets.UTF_8.name())
                    } catch (ex: Exception) {
                        LoggerImpl.d("[SocialV4WebViewClient] schemeEvent handle \"sharesns\"\n exception: ${ex.message}")
                        ""
                    }
                } ?: run {
                    LoggerImpl.d("[SocialV4WebViewClient] schemeEvent handle url is null")
                    ""
                }

                // When the promotion module is absent no share is shown, yet true is still
                // returned below, so the scheme counts as handled either way.
                val promotion = HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion
                promotion?.showUAShare(
                    title,
                    uaShareUrl,
                    false,
                    object : Promotion.PromotionShareListener {
                        override fun onPromotionShare(result: ResultAPI) {
                            LoggerImpl.d("[SocialV4WebViewClient] schemeEvent showUAShare(result: $result)")
                        }
                    }
                )
                true
            } else {
                super.schemeEvent(view, scheme)
            }
        }
    }

    private class SocialV4ChromeClient : WebChromeClient() {
        /**
         * Returning true claims the request, so the web view relies on filePathCallback, which
         * gets whatever URIs the picture chooser returns.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            LoggerImpl.i("[SocialV4ChromeClient] Call SocialV4ChromeClient.onShowFileChooser()")

            // 선택된 파일을 WebView 콜백으로 전달
            HivePicture.getPictureFromChooser { uris ->
                filePathCallback?.onReceiveValue(uris)
            }

            return true
        }
    }

    private fun getCommunityUrl(): String? {
        // Null metadata gives null, as does a JSONException from the lookups below.
        return Configuration.metaData?.let { jsonObject ->
            try {
                // 1. community 설정값이 켜져 있으면 community_url 사용
                // 2. custom_community 설정값이 켜져 있으면 custom_community_url 사용
                // 3. 그 외에는 hive_community_url 사용, 값이 없으면 기본 커뮤니티 url 사용
                val communityFlag = jsonObject.opt("community") as? String
                // A flag counts as on only when it is the string "1", "true" or "TRUE"; a JSON
                // boolean or number fails the String cast and counts as off.
                val customCommunityFlag = jsonObject.opt("custom_community") as? String
                LoggerImpl.d("[SocialV4ProviderHive] Community communityFlag {$communityFlag}, customCommunityFlag {$customCommunityFlag}")
                when {
                    // getString throws when the chosen url key is absent, so an enabled flag
                    // without its url yields null instead of falling through to the next rule.
                    communityFlag == "1" || communityFlag == "true" || communityFlag == "TRUE" -> jsonObject.getString("community_url")
                    customCommunityFlag == "1" || customCommunityFlag == "true" || customCommunityFlag == "TRUE" -> jsonObject.getString("custom_community_url")
                    else -> Configuration.hiveCommunityUrl.takeIf {
                        it.isNullOrBlank().not()
                    } ?: UrlManager.CommunityWeb.view
                }
            } catch (ex: JSONException) {
                LoggerImpl.d("[SocialV4ProviderHive] getCommunityUrl exception ${ex.message}")
                null
            }
        }
    }

    override fun showCommunity(viewType: SocialV4.ViewType, url: String?, listener: ShowCommunityListener) {
        val signData = HiveLifecycle.getAccount()

        // 커뮤니티를 보여주기 위한 playerinfo 가 없다면 onShow() next단으로 리턴
        if (signData.vid == null || signData.vidType != "v4") {
            LoggerImpl.d("[SocialV4ProviderHive] PlayerInfo is null. Need signIn")
            listener.onShowCommunity(ResultAPI(-6, ResultAPI.Code.SocialNeedSignIn))
            return
        }
        val activity = HiveActivity.getRecentActivity()

        var communityUrl = url
        // A non-empty url argument takes precedence over the configured one.
        if (communityUrl.isNullOrEmpty()) {
            communityUrl = getCommunityUrl()
        }

        // 커뮤니티 url이 없다면 onShow() next단으로 리턴
        if (communityUrl.isNullOrEmpty()) {
            LoggerImpl.d(SocialV4Impl.TAG, "showCommunity() Invalid Url.")
            listener.onShowCommunity(ResultAPI(-1, ResultAPI.Code.SocialInvalidParam))
            return
        }

        // The app, device and player fields, including the access token, are built only for
        // whitelisted domains; any other url is opened with an empty data string.
        val jsonObjectData = if (HiveWebView.isWhitelistDomain(communityUrl)) {
            val did = Property.INSTANCE.getValue("authv4.did")
            JSONObject().putCI().apply {
                try {
                    put(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
                    put(HiveKeys.KEY_did, did)
                    put(HiveKeys.KEY_sdk_version, "4.24.3.0")
                    put(HiveKeys.KEY_os_version, Android.getOSVersion())
                    put(HiveKeys.KEY_os_api_level, Android.getOSVersionCode().toString())
                    put(HiveKeys.KEY_os, Platform.getPlatform())
                    put(HiveKeys.KEY_device_model, Android.getDeviceModel())
                    put(HiveKeys.KEY_country, Android.getCountry())
                    put(HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
                    put(HiveKeys.KEY_player_id, signData.vid)
                    put(HiveKeys.KEY_player_token, signData.accessToken)
                } catch (ex: Exception) {
                    LoggerImpl.w(SocialV4Impl.TAG, "showCommunity() Invalid post data. ${ex.message}")
                    listener.onShowCommunity(ResultAPI(-1, ResultAPI.Code.SocialInvalidParam))
                    // apply is inline, so this return leaves showCommunity itself: the listener
                    // gets -1 SocialInvalidParam and no view is opened.
                    return
                }
            }.toString()
        } else {
            ""
        }

        // Each call makes a fresh scheme handler and chrome client for its view.
        val socialV4SchemeHandler = SocialV4SchemeHandler()
        val socialV4ChromeClient = SocialV4ChromeClient()
        // 커뮤니티 화면이 닫히면 결과 전달
        val onClosedListener = {
            listener.onShowCommunity(ResultAPI())
        }
        // Both view types get the same url, data, handler and chrome client, and both report
        // success through the closed listener.
        when (viewType) {
            SocialV4.ViewType.FullScreen -> {
                val customViewData = HiveFullscreenViewData(communityUrl, jsonObjectData, socialV4SchemeHandler, socialV4ChromeClient)
                HiveUi(activity, customViewData)
                    .addOnClosedListener(onClosedListener)
                    .show()
            }
            SocialV4.ViewType.Frame -> {
                // The frame variant adds a fixed banner appearance; the full-screen variant takes
                // none.
                val style = HiveCustomViewBanner.ViewAppearance("#2A84D8", "#000000", "#61676d")
                val customViewData = HiveCustomViewBannerData(style, communityUrl, jsonObjectData, socialV4SchemeHandler, socialV4ChromeClient)
                HiveUi(activity, customViewData)
                    .addOnClosedListener(onClosedListener)
                    .show()
            }
        }
    }
}
