package com.galvivo.protocol

import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import java.net.URI
import org.json.JSONObject

/**
 * Every server address the SDK calls: the server's base address plus a path naming the call, so
 * one server answers them all. serverUrl comes from the configuration (see ConfigurationImpl);
 * each address is built when read, so a later change of serverUrl holds for every call after it.
 */
object UrlManager {
    private fun url(path: String) = ConfigurationImpl.serverUrl + path

    /**
     * Mirror hosts the server gives: each key is a host, its value the base address ("scheme://host[:port]")
     * to try instead when that host fails. Kept in Configuration.mirrorUrl across runs.
     */
    @set:JvmName("putMirrorUrl")
    var mirrorUrl: JSONObject? = Configuration.mirrorUrl?.let { runCatching { JSONObject(it) }.getOrNull() }
        set(value) {
            field = value
            Configuration.mirrorUrl = value?.toString()
        }

    fun setMirrorUrl(mirror: JSONObject) {
        mirrorUrl = mirror
    }

    /**
     * The same address on the mirror of its host, or null when the host has none.
     */
    fun getMirrorUrl(url: String?): String? {
        val mirror = mirrorUrl ?: return null
        return try {
            val uri = URI(url ?: return null)
            val base = mirror.optString(uri.host ?: return null).trimEnd('/').ifBlank { return null }
            base + (uri.rawPath ?: "") + (uri.rawQuery?.let { "?$it" } ?: "")
        } catch (e: Exception) {
            null
        }
    }

    object ActiveUser {
        fun getGetAgreement() = url("/activeuser/getagreement")
        fun getGetConfig() = url("/activeuser/getconfig")
        fun getGetDid() = url("/activeuser/getdid")
        fun getGetNotice() = url("/activeuser/getnotice")
        fun getAgreement() = url("/activeuser/agreement")
        fun getDownload() = url("/activeuser/download")
        fun getReferrer() = url("/activeuser/referrer")
        fun getSessionLog() = url("/activeuser/sessionlog")
        fun getUpdateDid() = url("/activeuser/updatedid")
        fun getGetWhiteListDomain() = url("/activeuser/getwhitelistdomain")
    }

    object AdultConfirm {
        val adultCheck get() = url("/adultconfirm/adultcheck")
    }

    object Analytics {
        val log get() = url("/analytics/log")
    }

    object AuthV4 {
        val authIdp get() = url("/authv4/authidp")
        val authIdpToken get() = url("/authv4/authidptoken")
        val blacklist get() = url("/authv4/blacklist")
        val connect get() = url("/authv4/connect")
        val customAuthConnect get() = url("/authv4/customauth/connect")
        val customAuthSignInIdp get() = url("/authv4/customauth/signinidp")
        val deviceAdd get() = url("/authv4/device/add")
        val deviceDelete get() = url("/authv4/device/delete")
        val deviceDeleteUser get() = url("/authv4/device/deleteuser")
        val deviceGet get() = url("/authv4/device/get")
        val deviceGetSeq get() = url("/authv4/device/getseq")
        val deviceModify get() = url("/authv4/device/modify")
        val deviceModifyUser get() = url("/authv4/device/modifyuser")
        val deviceSetUser get() = url("/authv4/device/setuser")
        val disconnect get() = url("/authv4/disconnect")
        val getIdpUid get() = url("/authv4/getidpuid")
        val getPolicy get() = url("/authv4/getpolicy")
        val getToken get() = url("/authv4/gettoken")
        val getUid get() = url("/authv4/getuid")
        val idp get() = url("/authv4/idp")
        fun isGamerId() = url("/authv4/isgamerid")
        val playerDelete get() = url("/authv4/player/delete")
        val selectIdp get() = url("/authv4/selectidp")
        val signIn get() = url("/authv4/signin")
        val signInIdp get() = url("/authv4/signinidp")
        val signInPlayer get() = url("/authv4/signinplayer")
        val signOut get() = url("/authv4/signout")
        val smsSend get() = url("/authv4/sms/send")
        val smsVerify get() = url("/authv4/sms/verify")
        val talkplusGetToken get() = url("/authv4/talkplus/gettoken")
    }

    /** The AuthV4 web pages: the provider choice of showSignIn and the account choice of a conflict. */
    object AuthV4Web {
        val signIn get() = url("/authv4web/signin")
        val selectConflict get() = url("/authv4web/selectconflict")
    }

    object Chatbot {
        val chat get() = url("/chatbot/chat")
    }

    object CommunityWeb {
        val view get() = url("/community/view")
    }

    object CustomerCenter {
        val inquiry get() = url("/customercenter/inquiry")
    }

    object DataStore {
        val get get() = url("/datastore/get")
        val getDataKey get() = url("/datastore/getdatakey")
        val getUserKey get() = url("/datastore/getuserkey")
        val insert get() = url("/datastore/insert")
    }

    object Fcm {
        // Stand-in value used when the server gives no key, like the project and app ids in Fcm.
        const val apiKey = "YOUR_FIREBASE_API_KEY"
    }

    object IapV4 {
        val product get() = url("/iapv4/product")
        val purchase get() = url("/iapv4/purchase")
        val refundInfo get() = url("/iapv4/refundinfo")
        val signature get() = url("/iapv4/signature")
    }

    object IapV4Verify {
        val verifyRepayment get() = url("/iapv4verify/verifyrepayment")
    }

    object LoginCenter {
        val getUid get() = url("/logincenter/getuid")
        val getVid get() = url("/logincenter/getvid")
        val guestLogin get() = url("/logincenter/guestlogin")
        val login get() = url("/logincenter/login")
        val logout get() = url("/logincenter/logout")
        val preLogin get() = url("/logincenter/prelogin")
        val signOut get() = url("/logincenter/signout")
        val update get() = url("/logincenter/update")
    }

    object ProfileWeb {
        val view get() = url("/profile/view")
    }

    object ProfileApi {
        val getPlayer get() = url("/profileapi/getplayer")
        val upload get() = url("/profileapi/upload")
        val uploadFile get() = url("/profileapi/uploadfile")
    }

    object PromotionV2 {
        val badge get() = url("/promotionv2/badge")
        val banner get() = url("/promotionv2/banner")
        val bannerList get() = url("/promotionv2/news/bannerlist")
        val cpi get() = url("/promotionv2/cpi")
        val increaseCount get() = url("/promotionv2/increasecount")
        val init get() = url("/promotionv2/init")
        val moreGames get() = url("/promotionv2/moregames")
        val moreGamesClick get() = url("/promotionv2/moregames/click")
        val navigation get() = url("/promotionv2/news/navigation")
        val newsLogClickBanner get() = url("/promotionv2/news/log/clickbanner")
        val newsLogOpenBanner get() = url("/promotionv2/news/log/openbanner")
        val review get() = url("/promotionv2/review")
        val reviewClick get() = url("/promotionv2/review/click")
        val uaSenderInfo get() = url("/promotionv2/ua/senderinfo")
        val uaUser get() = url("/promotionv2/ua/user")
        val videoClose get() = url("/promotionv2/video/close")
        val videoEnd get() = url("/promotionv2/video/end")
    }

    object Provision {
        val addDownload get() = url("/provision/add-download")
        val addSetInfo get() = url("/provision/add-set-info")
        val agreementDetermineBasePlayer get() = url("/provision/agreement-determine-base-player")
        val getAgreement get() = url("/provision/get-agreement")
        val getBlockedCountry get() = url("/provision/get-blocked-country")
        val getInfo get() = url("/provision/get-info")
        val getMaintenance get() = url("/provision/get-maintenance")
        val integration get() = url("/provision/integration")
        val metadataInitInteraction get() = url("/provision/metadata-init-interaction")
        val noticePopupSettleBill get() = url("/provision/notice-popup-settle-bill")
        val verifyRemoteLogging get() = url("/provision/verify-remote-logging")
    }

    object PushV4 {
        val agreementInfo get() = url("/pushv4/agreementinfo")
        val fcmInfo get() = url("/pushv4/fcminfo")
        val opens get() = url("/pushv4/opens")
        val senderId get() = url("/pushv4/senderid")
        val tokens get() = url("/pushv4/tokens")
    }

    object SocialApi {
        val deviceRegistered get() = url("/socialapi/device/registered")
        val socialConnect get() = url("/socialapi/connect")
        val undefinedRequest get() = url("/socialapi/")
        val userMe get() = url("/socialapi/user/me")
        val userMeNotifications get() = url("/socialapi/user/me/notifications")
        val userMeV2 get() = url("/socialapi/v2/user/me")
        val userModify get() = url("/socialapi/user/modify")
        val userV2 get() = url("/socialapi/v2/user")
        val users get() = url("/socialapi/users")
        val usersV2 get() = url("/socialapi/v2/users")
        val wallWrite get() = url("/socialapi/wall/write")
        val guestKey get() = url("/socialapi/guest/key")
        val guestGenerate get() = url("/socialapi/guest/generate")
        val guestLogin get() = url("/socialapi/guest/login")
        val guestStatusSaveData get() = url("/socialapi/guest/status_savedata")
        val devicePgs get() = url("/socialapi/device/pgs")
        val profileGetUser get() = url("/socialapi/profile/getuser")
        val acaLoginPlayGamesService get() = url("/socialapi/aca_login_play_games_service")
        val acaLoginPlayGamesServiceSet get() = url("/socialapi/aca_login_play_games_service_set")
        val acaUserQuitRequest get() = url("/socialapi/aca_user_quit_request")
    }

    object SocialFriendApi {
        val addressBookSync get() = url("/socialfriendapi/addressbook/sync")
        val addressBookSyncCount get() = url("/socialfriendapi/addressbook/synccount")
        val friendsAll get() = url("/socialfriendapi/friends/all")
        val friendsAllV2 get() = url("/socialfriendapi/v2/friends/all")
        val friendsFacebookRequest get() = url("/socialfriendapi/friends/facebookrequest")
        val friendsInGame get() = url("/socialfriendapi/friends/ingame")
        val friendsInGameV2 get() = url("/socialfriendapi/v2/friends/ingame")
        val friendsInvite get() = url("/socialfriendapi/friends/invite")
        val friendsOutGame get() = url("/socialfriendapi/friends/outgame")
        val friendsOutGameV2 get() = url("/socialfriendapi/v2/friends/outgame")
        val friendsReceiveList get() = url("/socialfriendapi/friends/receivelist")
        val friendsRejectRequest get() = url("/socialfriendapi/friends/rejectrequest")
        val friendsRequest get() = url("/socialfriendapi/friends/request")
        val messageNotiCount get() = url("/socialfriendapi/message/noticount")
        val messageWrite get() = url("/socialfriendapi/message/write")
    }

    object SocialFriendWeb {
        val message get() = url("/socialfriendweb/message")
    }

    object SocialOtherApi {
        val saveDataDelete get() = url("/socialotherapi/savedata/delete")
        val saveDataDownload get() = url("/socialotherapi/savedata/download")
        val saveDataUpload get() = url("/socialotherapi/savedata/upload")
        val uploadImage get() = url("/socialotherapi/uploadimage")
    }

    object SocialWeb {
        val game get() = url("/socialweb/game")
        val guestAcquire get() = url("/socialweb/guest/acquire")
        val guestBind get() = url("/socialweb/guest/bind")
        val home get() = url("/socialweb/home")
        val profile get() = url("/socialweb/profile")
        val undefinedRequest get() = url("/socialweb/")
    }

    object TimeZone {
        val getCountryCodeByIp get() = url("/timezone/getcountrycodebyip")
    }

    object UserEngagement {
        val consumeCoupon get() = url("/userengagement/consumecoupon")
    }
}
