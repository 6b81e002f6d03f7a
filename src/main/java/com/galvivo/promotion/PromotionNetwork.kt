package com.galvivo.promotion

import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.promotionv2.Badge
import com.galvivo.protocol.promotionv2.Banner
import com.galvivo.protocol.promotionv2.IncreaseCount
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.protocol.promotionv2.NewsLogClickBanner
import com.galvivo.protocol.promotionv2.NewsLogOpenBanner
import com.galvivo.protocol.promotionv2.Review
import com.galvivo.protocol.promotionv2.ReviewClick
import com.galvivo.protocol.promotionv2.UaSenderInfo
import com.galvivo.protocol.promotionv2.UaUser
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

/**
 * The promotion server calls. Each builds its request, sends it on its own thread and hands the
 * parsed answer to the callback (on that thread). The player's vid is sent when one is signed in.
 */
object PromotionNetwork {

    /** A promotion as the init call gives it; the same data the views show. */
    class WebViewInfo(json: JSONObject) : PromotionView.WebViewInfo(json)

    private fun <T : com.galvivo.protocol.ProtocolRequest> Protocol<T>.withUser(): Protocol<T> {
        setParam(HiveKeys.KEY_user, JSONObject().apply {
            put("appid", ConfigurationImpl.appId)
            HiveLifecycle.account.vid?.takeIf { it.isNotBlank() }?.let { put("vid", it) }
            HiveLifecycle.account.did?.takeIf { it.isNotBlank() }?.let { put("did", it) }
        })
        return this
    }

    /** Asks for the promotions of one kind ("news", "notice", "banner", "offerwall", ...). */
    fun init(typeWebView: String, isForced: Boolean, menu: String?, additionalInfo: String, callback: (Init, Int, ArrayList<WebViewInfo>) -> Unit) {
        Protocol { InitRequestFactory() }.withUser()
            .setParam("type_webview", typeWebView)
            .setParam("show_always", if (isForced) "on" else "off")
            .setParam("menu", menu)
            .setParam("additional_info", additionalInfo)
            .request(InitResultMapper(callback))
    }

    fun banner(campaignType: String, bannerType: String, callback: (Banner, List<com.galvivo.Promotion.PromotionBanner>) -> Unit) {
        Protocol { BannerRequestFactory() }.withUser()
            .setParam("type_camp", campaignType)
            .setParam("type_banner", bannerType)
            .request(BannerResultMapper(callback))
    }

    fun badge(callback: (Badge) -> Unit) {
        Protocol { BadgeRequestFactory() }.withUser().request(BadgeCallbackWrapper(callback))
    }

    fun newsLogOpenAPI(webViewInfo: WebViewInfo, callback: (NewsLogOpenBanner) -> Unit) {
        Protocol { NewsLogOpenRequestFactory() }.withUser()
            .setParam("pid", webViewInfo.pid)
            .request(NewsLogOpenCallbackWrapper(callback))
    }

    fun newsLogClickAPI(webViewInfo: WebViewInfo, callback: (NewsLogClickBanner) -> Unit) {
        Protocol { NewsLogClickBannerFactory() }.withUser()
            .setParam("pid", webViewInfo.pid)
            .request(NewsLogClickCallbackWrapper(callback))
    }

    /** Counts one call of a promotion API for this player. */
    fun increaseCount(apiName: String) {
        Protocol { IncreaseCountRequestFactory() }.withUser()
            .setParam(HiveKeys.KEY_api_name, apiName)
            .setParam(HiveKeys.KEY_app_id, ConfigurationImpl.appId)
            .setParam(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
            .setParam(HiveKeys.KEY_did, HiveLifecycle.account.did)
            .request(IncreaseCountLogger)
    }

    fun review(callback: (Review) -> Unit) {
        Protocol { ReviewRequestFactory() }.withUser().request(ReviewCallbackAdapter(callback))
    }

    /** Records which answer the player gave to the review prompt ("review", "custom", "cancel", "next"). */
    fun reviewClick(action: String, callback: (ReviewClick) -> Unit) {
        Protocol { ReviewClickRequestFactory() }.withUser()
            .setParam("action", action)
            .request(ReviewClickCallbackAdapter(callback))
    }

    fun uaUser(inviteUserInfo: String?, callback: (UaUser, com.galvivo.Promotion.AppInvitationData?) -> Unit) {
        Protocol { UaUserRequestFactory() }.withUser()
            .setParam("invite_user_info", inviteUserInfo)
            .request(UaUserCallbackAdapter(callback))
    }

    fun uaSenderInfo(callback: (UaSenderInfo, com.galvivo.Promotion.AppInvitationSenderInfo) -> Unit) {
        Protocol { UaSenderInfoRequestFactory() }.withUser().request(UaSenderInfoCallbackAdapter(callback))
    }
}
