package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
// The member signInIdp would shadow the routine of the same name, even fully qualified.
import com.galvivo.authv4.signInIdp as signInIdpRoutine
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.authv4.AuthIdpToken
import com.galvivo.protocol.authv4.AuthV4 as AuthV4Protocol
import com.galvivo.protocol.authv4.Blacklist
import com.galvivo.protocol.authv4.CustomAuthConnect
import com.galvivo.protocol.authv4.CustomAuthSignInIdp
import com.galvivo.protocol.authv4.Disconnect
import com.galvivo.protocol.authv4.GetIdpUid
import com.galvivo.protocol.authv4.GetPolicy
import com.galvivo.protocol.authv4.Idp
import com.galvivo.protocol.authv4.IsGamerId
import com.galvivo.protocol.authv4.PlayerDelete
import com.galvivo.protocol.authv4.SelectIdp
import com.galvivo.protocol.authv4.SignIn
import com.galvivo.protocol.authv4.SignInIdp
import com.galvivo.protocol.authv4.SignInPlayer
import com.galvivo.protocol.authv4.SignOut
import com.galvivo.protocol.authv4.TalkPlusGetToken
import com.galvivo.protocol.profileapi.GetPlayer
import com.galvivo.protocol.profileapi.Upload
import com.galvivo.protocol.provision.AddDownload
import com.galvivo.protocol.provision.AddSetInfo
import com.galvivo.protocol.provision.AgreementDetermineBasePlayer
import com.galvivo.protocol.provision.GetAgreement
import com.galvivo.protocol.provision.GetMaintenance
import com.galvivo.protocol.provision.Integration
import com.galvivo.protocol.provision.MetadataInitInteraction
import com.galvivo.protocol.provision.NoticePopupSettleBill
import com.galvivo.protocol.provision.Provision as ProvisionProtocol
import com.galvivo.ui.HiveUiActivity
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every server call of AuthV4: each member fills one protocol request from the stored device id,
 * the configuration and the given player, sends it, and turns the reply into a ResultAPI.
 * The callback forms run the request on its own thread and call back there.
 */
internal object AuthV4Network {
    // result_code values of the AuthV4 server that are not plain failures.
    private const val RESULT_CONFLICT_PLAYER = 2
    private const val RESULT_ALREADY_CONNECTED = 3
    private const val RESULT_BLACKLIST = 4
    private const val RESULT_INVALID_SESSION = 5
    private const val RESULT_SERVICE_SHUTDOWN = 6
    private const val RESULT_ALREADY_DISCONNECTED = 7

    // A sign-in answer's errno beside result_code 0: the player signs in but has refunded purchases to repay.
    private const val ERRNO_REFUND_USER = 2300

    private val did: String? get() = Property.INSTANCE.getValue(AuthV4Keys.DID)

    /**
     * getIdpUid is sent once per uid; the caller waits on this latch between sends.
     */
    object GetIdpUidCountDown {
        @Volatile
        var loopLatch: CountDownLatch? = null
    }

    /**
     * A reply that never arrived is a network error (-5); a reply is judged by its result_code.
     */
    fun toResultAPI(response: ProtocolResponse): ResultAPI {
        if (!response.result.isSuccess) {
            return ResultAPI(-5, ResultAPI.Code.AuthV4NetworkError, response.result.toString())
        }
        val (resultCode, resultMsg) = when (response) {
            is AuthV4Protocol.AuthV4Response -> response.resultCode to response.resultMsg
            is ProvisionProtocol.ProvisionResponse -> response.resultCode to response.resultMsg
            else -> response.contentJSONObject.optInt("result_code", -1) to response.contentJSONObject.optString("result_msg")
        }
        return when (resultCode) {
            0 -> if (response.contentJSONObject.optInt("errno") == ERRNO_REFUND_USER) ResultAPI(0, ResultAPI.Code.RefundUser, resultMsg) else ResultAPI()
            RESULT_CONFLICT_PLAYER -> ResultAPI(-8, ResultAPI.Code.AuthV4ConflictPlayer, resultMsg)
            RESULT_ALREADY_CONNECTED -> ResultAPI(-8, ResultAPI.Code.AuthV4ProviderAlreadyConnected, resultMsg)
            RESULT_BLACKLIST -> ResultAPI(-12, ResultAPI.Code.AuthV4UserInBlacklist, resultMsg)
            RESULT_INVALID_SESSION -> ResultAPI(-9, ResultAPI.Code.AuthV4InvalidSession, resultMsg)
            RESULT_SERVICE_SHUTDOWN -> ResultAPI(-17, ResultAPI.Code.AuthV4ServiceShutdown, resultMsg)
            RESULT_ALREADY_DISCONNECTED -> ResultAPI(-8, ResultAPI.Code.AuthV4ProviderAlreadyDisconnected, resultMsg)
            else -> ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "($resultCode) $resultMsg")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : ProtocolRequest> protocolOf(factory: () -> ProtocolRequest): Protocol<T> = Protocol { factory() as T }

    /**
     * The fields every AuthV4 request names about the app and the device.
     */
    private fun <T : ProtocolRequest> Protocol<T>.setDeviceParams(): Protocol<T> {
        setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        setParam(HiveKeys.KEY_did, did)
        setParam(HiveKeys.KEY_sdk_version, "4.24.3.0")
        setParam(HiveKeys.KEY_os_version, Android.OSVersion)
        setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
        setParam(HiveKeys.KEY_os, Platform.getPlatform())
        setParam(HiveKeys.KEY_device_model, Android.deviceModel)
        setParam(HiveKeys.KEY_country, Android.country)
        setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
        return this
    }

    /**
     * The signed-in player's id in the body and token in the Authorization header.
     */
    private fun <T : ProtocolRequest> Protocol<T>.setPlayer(playerInfo: AuthV4.PlayerInfo): Protocol<T> {
        setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
        setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
        return this
    }

    private fun agreements(): Any = try {
        Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)?.takeIf { it.isNotBlank() }?.let { JSONArray(it) } ?: JSONObject.NULL
    } catch (e: Exception) {
        LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
        JSONObject.NULL
    }

    /* ------------------------------------------------------------------ sign-in / sign-out */

    /**
     * Guest sign-in: the server makes a new player for this device or signs in its guest player.
     */
    fun signIn(recaptchaToken: String?, callback: (ResultAPI, SignIn, AuthV4.PlayerInfo?) -> Unit) {
        val protocol = protocolOf<SignIn>(SignInRequestFactory).setDeviceParams()
        protocol.setParam(HiveKeys.KEY_agreement, agreements())
        if (!recaptchaToken.isNullOrBlank()) protocol.setParam("recaptcha_token", recaptchaToken)
        protocol.request(SignInHandler(callback))
    }

    /**
     * Signs the saved player in again with its token; the reply lists the player's providers.
     */
    fun signInPlayer(playerInfo: AuthV4.PlayerInfo, callback: (ResultAPI, SignInPlayer, AuthV4.PlayerInfo) -> Unit) {
        val protocol = protocolOf<SignInPlayer>(SignInPlayerRequestFactory).setDeviceParams().setPlayer(playerInfo)
        protocol.setParam(HiveKeys.KEY_agreement, agreements())
        protocol.request(SignInPlayerHandler(protocol, callback, playerInfo))
    }

    fun signInIdp(provider: AuthV4ProviderAdapter, playerId: String?, callback: (ResultAPI, SignInIdp, AuthV4.PlayerInfo?) -> Unit) {
        CoroutineScope(AuthV4Impl.ioDispatcher).launch { signInIdpRoutine(provider, playerId ?: "", callback) }
    }

    fun customAuthSignInIdp(authKey: String, player: String, callback: (ResultAPI, CustomAuthSignInIdp, AuthV4.PlayerInfo?, String?) -> Unit) {
        val protocol = protocolOf<CustomAuthSignInIdp>(CustomAuthSignInIdpRequestFactory).setDeviceParams()
        protocol.setParam(HiveKeys.KEY_custom_auth_key, authKey)
        protocol.setParam(HiveKeys.KEY_player, player)
        protocol.setParam(HiveKeys.KEY_agreement, agreements())
        protocol.request(CustomAuthSignInIdpHandler(callback))
    }

    /**
     * Signs the current player out; without one the server is not asked and the callback gets
     * success with no request.
     */
    fun signOut(callback: (ResultAPI, SignOut?) -> Unit) {
        val playerInfo = AuthV4Impl.playerInfo ?: return callback(ResultAPI(), null)
        val protocol = protocolOf<SignOut>(SignOutRequestFactory).setPlayer(playerInfo)
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_did, did)
        protocol.request(SignOutHandler(callback))
    }

    fun playerDelete(playerInfo: AuthV4.PlayerInfo, callback: (ResultAPI, PlayerDelete) -> Unit) {
        val protocol = protocolOf<PlayerDelete>(PlayerDeleteRequestFactory).setPlayer(playerInfo)
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_did, did)
        protocol.request(PlayerDeleteResponseHandler(callback))
    }

    /* ------------------------------------------------------------------ providers */

    fun connect(playerInfo: AuthV4.PlayerInfo, provider: AuthV4ProviderAdapter, callback: (ResultAPI, com.galvivo.protocol.authv4.Connect, AuthV4.PlayerInfo?) -> Unit) {
        CoroutineScope(AuthV4Impl.ioDispatcher).launch { connectCoroutine(provider, playerInfo, callback) }
    }

    fun customAuthConnect(playerInfo: AuthV4.PlayerInfo, authKey: String, callback: (ResultAPI, CustomAuthConnect, AuthV4.PlayerInfo?, String?) -> Unit) {
        val protocol = protocolOf<CustomAuthConnect>(CustomAuthConnectRequestFactory).setDeviceParams().setPlayer(playerInfo)
        protocol.setParam(HiveKeys.KEY_custom_auth_key, authKey)
        protocol.request(CustomAuthConnectHandler(callback))
    }

    fun disconnect(playerInfo: AuthV4.PlayerInfo, providerInfo: AuthV4.ProviderInfo, callback: (ResultAPI, Disconnect) -> Unit) {
        val protocol = protocolOf<Disconnect>(DisconnectRequestFactory).setDeviceParams().setPlayer(playerInfo)
        protocol.setParam(HiveKeys.KEY_idp_id, providerInfo.providerName)
        protocol.setParam(HiveKeys.KEY_idp_user_id, providerInfo.providerUserId)
        protocol.request(DisconnectHandler(callback))
    }

    /**
     * Keeps the conflicting provider on the chosen player (the other one of the conflict).
     */
    fun selectIdp(playerInfo: AuthV4.PlayerInfo, conflictPlayerInfo: AuthV4.PlayerInfo, conflictProviderInfo: AuthV4.ProviderInfo,
                  callback: (ResultAPI, SelectIdp, AuthV4.PlayerInfo) -> Unit) {
        val protocol = protocolOf<SelectIdp>(SelectIdpRequestFactory).setDeviceParams().setPlayer(playerInfo)
        protocol.setParam(HiveKeys.KEY_player, conflictPlayerInfo.playerId.toString())
        protocol.setParam(HiveKeys.KEY_idp_id, conflictProviderInfo.providerName)
        protocol.setParam(HiveKeys.KEY_idp_user_id, conflictProviderInfo.providerUserId)
        protocol.request(SelectIdpHandler({ result, selectIdp, info -> callback(result, selectIdp, info ?: playerInfo) }, playerInfo))
    }

    fun getIdpUid(playerInfo: AuthV4.PlayerInfo, providerType: AuthV4.ProviderType, idpUserId: String, callback: (ResultAPI, GetIdpUid, Map<String, Long>) -> Unit) {
        val protocol = protocolOf<GetIdpUid>(GetIdpUidRequestFactory).setDeviceParams().setPlayer(playerInfo)
        protocol.setParam(HiveKeys.KEY_idp_id, providerType.value)
        protocol.setParam(HiveKeys.KEY_idp_user_id, idpUserId)
        protocol.request(GetIdpUidResponseHandler(callback))
    }

    /**
     * Trades a provider auth code for the provider's user id and token.
     */
    fun getAuthIdpToken(idpType: AuthV4.ProviderType, code: String, redirectUri: String, callback: (ResultAPI, String, String) -> Unit) {
        val protocol = protocolOf<AuthIdpToken>(AuthIdpTokenRequestFactory)
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_idp_id, idpType.value)
        protocol.setParam(HiveKeys.KEY_idp_code, code)
        protocol.setParam("redirect_uri", redirectUri)
        protocol.request(AuthIdpTokenResponseHandler(callback))
    }

    fun isGamerId(provider: AuthV4ProviderAdapter, callback: (ResultAPI, Boolean, String, String) -> Unit) =
        isGamerId(HiveKeys.KEY_idp_id.value, provider.idpType.value, callback)

    fun isGamerId(authKey: String, callback: (ResultAPI, Boolean, String, String) -> Unit) =
        isGamerId(HiveKeys.KEY_custom_auth_key.value, authKey, callback)

    private fun isGamerId(name: String, value: String, callback: (ResultAPI, Boolean, String, String) -> Unit) {
        val protocol = protocolOf<IsGamerId>(IsGamerIdRequestFactory)
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_hive_country, ConfigurationImpl.getHiveCountry())
        protocol.setParam(name, value)
        protocol.request(IsGamerIdResponseHandler(callback))
    }

    fun getPolicy(playerInfo: AuthV4.PlayerInfo?, policyType: String, callback: (ResultAPI, GetPolicy) -> Unit) {
        val protocol = protocolOf<GetPolicy>(GetPolicyRequestFactory)
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_hive_country, ConfigurationImpl.getHiveCountry())
        protocol.setParam(HiveKeys.KEY_policy_type, policyType)
        playerInfo?.let { protocol.setPlayer(it) }
        protocol.request(GetPolicyResponseHandler(callback))
    }

    fun getHiveTalkPlusLoginToken(playerInfo: AuthV4.PlayerInfo, callback: (ResultAPI, String?) -> Unit) {
        val protocol = protocolOf<TalkPlusGetToken>(TalkPlusGetTokenRequestFactory).setPlayer(playerInfo)
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_did, did)
        protocol.request(TalkPlusGetTokenResponseHandler(callback))
    }

    /**
     * The sign-in providers this app offers, in the server's order; unknown names are skipped.
     */
    fun idp(): Triple<ResultAPI, Idp, ArrayList<AuthV4.ProviderType>> {
        val protocol = protocolOf<Idp>(IdpRequestFactory).setDeviceParams()
        protocol.setParam(HiveKeys.KEY_agreement, agreements())
        val idp = protocol.request()
        val providerList = ArrayList<AuthV4.ProviderType>()
        val result = toResultAPI(idp.response)
        if (result.isSuccess) {
            val data = idp.response.data
            for (i in 0 until (data?.length() ?: 0)) {
                AuthV4.ProviderType.getProviderType(data?.optString(i) ?: "")?.let { providerList.add(it) }
            }
        }
        return Triple(result, idp, providerList)
    }

    /* ------------------------------------------------------------------ blacklist, maintenance */

    fun blacklist(playerInfo: AuthV4.PlayerInfo?, callback: (ResultAPI, ArrayList<AuthV4.AuthV4MaintenanceInfo>?) -> Unit) {
        val protocol = protocolOf<Blacklist>(BlacklistRequestFactory)
        playerInfo?.let { protocol.setPlayer(it) }
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_did, did)
        protocol.setParam(HiveKeys.KEY_hive_country, ConfigurationImpl.getHiveCountry())
        protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
        protocol.request(BlacklistHandler { result, _, info -> callback(result, info?.let { arrayListOf(it) }) })
    }

    /**
     * The blacklist notice a reply carries in "blacklist" (title, message, button, action, url,
     * customer_button, customer_link), or null when it has none.
     */
    fun getBlacklistData(response: ProtocolResponse): AuthV4.AuthV4MaintenanceInfo? {
        val json = response.contentJSONObject.optJSONObject("blacklist")
            ?: response.contentJSONObject.optJSONObject("data")?.optJSONObject("blacklist")
            ?: return null
        return parseMaintenanceInfo(json)
    }

    /**
     * Shows the blacklist notice of the reply; the listener gets the result once the notice is
     * closed, or at once with the result when the reply names no notice.
     */
    fun showBlacklistDialog(response: ProtocolResponse, resultApi: ResultAPI, listener: AuthV4.AuthV4MaintenanceListener) {
        val info = getBlacklistData(response)
        if (info == null) {
            listener.onAuthV4Maintenance(resultApi, null)
            return
        }
        showBlacklistDialog(info, resultApi, listener)
    }

    fun showBlacklistDialog(info: AuthV4.AuthV4MaintenanceInfo, resultApi: ResultAPI, listener: AuthV4.AuthV4MaintenanceListener) {
        val model = AuthV4Impl.getMaintenanceModel(info, "", MaintenanceDialog.MaintenanceDialogType.BLACKLIST)
        HiveUiActivity.launch(HiveActivity.recentActivity, BlacklistDialogLifecycle(model, info, listener, resultApi))
    }

    fun getMaintenanceInfoList(response: ProtocolResponse?, data: JSONArray): ArrayList<AuthV4.AuthV4MaintenanceInfo> {
        val list = ArrayList<AuthV4.AuthV4MaintenanceInfo>()
        for (i in 0 until data.length()) {
            try {
                list.add(parseMaintenanceInfo(data.getJSONObject(i)))
            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "invalid maintenance info: $e ($response)")
            }
        }
        return list
    }

    private fun parseMaintenanceInfo(json: JSONObject): AuthV4.AuthV4MaintenanceInfo {
        val actionValue = json.optInt("action", AuthV4.AuthV4MaintenanceActionType.UNDEFINED.value)
        val action = AuthV4.AuthV4MaintenanceActionType.values().firstOrNull { it.value == actionValue }
            ?: AuthV4.AuthV4MaintenanceActionType.UNDEFINED
        return AuthV4.AuthV4MaintenanceInfo(
            json.optInt("type"), json.optString("title"), json.optString("message"), json.optString("button"),
            action, json.optString("url"), json.optInt("remaining_time", -1),
            json.optString("start_date"), json.optString("end_date"),
        ).apply {
            customerButton = json.optString("customer_button")
            customerLink = json.optString("customer_link")
        }
    }

    /* ------------------------------------------------------------------ provision */

    object Provision {
        private fun <T : ProtocolRequest> Protocol<T>.setAppParams(): Protocol<T> {
            setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            setParam(HiveKeys.KEY_app_version, Android.appVersion)
            setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
            setParam(HiveKeys.KEY_did, did)
            setParam(HiveKeys.KEY_sdk_version, "4.24.3.0")
            setParam(HiveKeys.KEY_os, Platform.getPlatform())
            setParam(HiveKeys.KEY_os_version, Android.OSVersion)
            setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
            setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            setParam(HiveKeys.KEY_country, Android.country)
            setParam(HiveKeys.KEY_device_country, Android.country)
            setParam(HiveKeys.KEY_hive_country, ConfigurationImpl.getHiveCountry())
            setParam(HiveKeys.KEY_language, Android.language)
            setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            setParam(HiveKeys.KEY_timezone_offset, java.util.TimeZone.getDefault().rawOffset / 1000)
            return this
        }

        private fun maintenance(response: ProtocolResponse, data: JSONArray?) =
            if (data != null) getMaintenanceInfoList(response, data) else arrayListOf()

        private var metadataCache: Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>>? = null

        /**
         * The app's settings; a successful answer is kept and given again unless forceReload.
         */
        fun getMetadataInitInteraction(forceReload: Boolean = false): Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {
            metadataCache?.takeIf { !forceReload }?.let { return it }
            val protocol = protocolOf<MetadataInitInteraction>(MetadataInitInteractionRequestFactory).setAppParams()
            protocol.setParam(HiveKeys.KEY_timestamp, System.currentTimeMillis() / 1000)
            val metadata = protocol.request()
            val result = toResultAPI(metadata.response)
            return Triple(result, metadata, maintenance(metadata.response, metadata.response.maintenanceInfoJSONArray)).also {
                if (result.isSuccess) metadataCache = it
            }
        }

        fun getAgreement(): Triple<ResultAPI, GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {
            val getAgreement = protocolOf<GetAgreement>(GetAgreementRequestFactory).setAppParams()
                .apply { setParam(HiveKeys.KEY_agreement, agreements()) }.request()
            return Triple(toResultAPI(getAgreement.response), getAgreement,
                maintenance(getAgreement.response, getAgreement.response.maintenanceInfoJsonArray))
        }

        fun agreementDetermineBasePlayer(playerInfo: AuthV4.PlayerInfo): Pair<ResultAPI, AgreementDetermineBasePlayer> {
            val protocol = protocolOf<AgreementDetermineBasePlayer>(AgreementDetermineBasePlayerRequestFactory).setAppParams()
            protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            val request = protocol.request()
            return toResultAPI(request.response) to request
        }

        fun integration(): Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {
            val protocol = protocolOf<Integration>(IntegrationRequestFactory).setAppParams()
            protocol.setParam(HiveKeys.KEY_agreement, agreements())
            val integration = protocol.request()
            return Triple(toResultAPI(integration.response), integration,
                maintenance(integration.response, integration.response.maintenanceInfoJSONArray))
        }

        fun getMaintenance(callback: (ResultAPI, ArrayList<AuthV4.AuthV4MaintenanceInfo>?) -> Unit) {
            protocolOf<GetMaintenance>(GetMaintenanceRequestFactory).setAppParams()
                .request(GetMaintenanceResultHandler { result, _, list -> callback(result, ArrayList(list)) })
        }

        fun addDownload(): Protocol<AddDownload> = protocolOf<AddDownload>(AddDownloadRequestFactory).setAppParams()

        /**
         * Sends this player's agreement state once; the answer decides only whether it is sent again.
         */
        fun addSetInfo(playerInfo: AuthV4.PlayerInfo): ResultAPI {
            val protocol = protocolOf<AddSetInfo>(AddSetInfoRequestFactory).setAppParams()
            protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            protocol.setParam(HiveKeys.KEY_agreement, agreements())
            return toResultAPI(protocol.request().response)
        }

        fun noticePopupSettleBill(noticeType: Int): ResultAPI {
            val protocol = protocolOf<NoticePopupSettleBill>(NoticePopupSettleBillRequestFactory).setAppParams()
            protocol.setParam("notice_type", noticeType)
            AuthV4Impl.playerInfo?.let { protocol.setParam(HiveKeys.KEY_player_id, it.playerId) }
            return toResultAPI(protocol.request().response)
        }
    }

    /* ------------------------------------------------------------------ profile API */

    object ProfileApi {
        fun getPlayer(playerIdList: List<Long>, callback: (ResultAPI, List<AuthV4.ProfileInfo>?) -> Unit) {
            val protocol = protocolOf<GetPlayer>(GetPlayerRequestFactory)
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam("player_id_list", JSONArray(playerIdList))
            AuthV4Impl.playerInfo?.let { protocol.setPlayer(it) }
            protocol.request(GetPlayerResultHandler(callback))
        }

        fun upload(playerInfo: AuthV4.PlayerInfo, idpId: String, profileImage: String, profileName: String, callback: (ResultAPI, Upload) -> Unit) {
            val protocol = protocolOf<Upload>(UploadRequestFactory).setPlayer(playerInfo)
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_idp_id, idpId)
            protocol.setParam("profile_img", profileImage)
            protocol.setParam("profile_name", profileName)
            protocol.request(UploadResultHandler(callback))
        }
    }
}
