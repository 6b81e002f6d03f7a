package com.galvivo.authv4

import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderHive
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import org.json.JSONArray
import org.json.JSONObject

internal object AuthV4Impl : HiveAuthV4 {

    private val mainLooperHandler = Handler(android.os.Looper.getMainLooper())

    private var isSetup = false
    private var playerInfo: AuthV4.PlayerInfo? = null
    private var isInProgressSign = false

    private var recentConflictPlayerInfo: AuthV4.PlayerInfo? = null
    private var recentCustomSignInAuthKey: String? = null

    fun showSignIn(listener: AuthV4.AuthV4SignInListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        // With no listener there is nowhere to report, so the call is only logged and dropped.
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showSignIn] AuthV4SignInListener is null")
            return
        }

        if (!isSetup) {
            val errorMSg = "[showSignIn] Need AuthV4 setup first"
            LoggerImpl.w(AuthV4.TAG, errorMSg)
            onSignInFinish(ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, errorMSg), null, fApiName, listener)
            return
        }

        if (isInProgressSign) {
            val errorMsg = "[showSignIn] Sign is already in progress"
            LoggerImpl.w(AuthV4.TAG, errorMsg)
            onSignInFinish(ResultAPI(-3, ResultAPI.Code.AuthV4InProgress, errorMsg), null, fApiName, listener)
            return
        }

        // A stored serialized session counts as signed in even when no player is held in memory,
        // so sign-in is refused until that session is cleared.
        val isExistRemainSession =
            AuthV4.PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)) != null
        if (isExistRemainSession || playerInfo != null) {
            val errorMessage = "[showSignIn] Already sign in or Exist remain session. please SignOut or SignIn first."
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            onSignInFinish(ResultAPI(-8, ResultAPI.Code.AuthV4SessionExist, errorMessage), null, fApiName, listener)
            return
        }

        // sign In
        isInProgressSign = true
        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

        var param: JSONObject = putCI(JSONObject())
        var agreedData: JSONArray? = null
        val agreedDataString = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        try {
            // A blank or unparsable stored value leaves agreedData null. The parse error is only
            // logged and sign-in continues.
            agreedDataString?.let { str ->
                if (str.isNotBlank()) {
                    agreedData = JSONArray(str)
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
        }

        try {
            put(param, HiveKeys.KEY_appid, ConfigurationImpl.appId)
            put(param, HiveKeys.KEY_did, did)
            put(param, HiveKeys.KEY_sdk_version, "4.24.3.0")
            put(param, HiveKeys.KEY_os_version, Android.OSVersion)
            put(param, HiveKeys.KEY_os_api_level, Android.OSVersionCode.toString())
            put(param, HiveKeys.KEY_os, Platform.getPlatform())
            put(param, HiveKeys.KEY_device_model, Android.deviceModel)
            put(param, HiveKeys.KEY_country, Android.country)
            put(param, HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

            // A missing agreement is still sent as an explicit JSON null rather than an absent
            // key.
            put(param, HiveKeys.KEY_agreement, agreedData ?: JSONObject.NULL)
        } catch (e: Exception) {
            val errorMessage = "[showSignIn] invalid post data. $e"
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            onSignInFinish(ResultAPI(-1, ResultAPI.Code.AuthV4JsonException, errorMessage), null, fApiName, listener)
            return
        }

        val jsonParam = param.toString()

        HiveUiActivity.launch(HiveActivity.recentActivity, SignInCallback(jsonParam, fApiName, listener))
    }

    override fun showProfile(playerId: Long, listener: AuthV4.AuthV4ShowProfileListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showProfile] AuthV4SignInListener is null")
            return
        }

        if (!isSetup) {
            val errorMsg = "[showProfile] Need AuthV4 setup first"
            LoggerImpl.w(AuthV4.TAG, errorMsg)
            val result = ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, errorMsg)
            // Failures are posted to the main looper, so the listener always runs later on the
            // main thread, even for early errors.
            mainLooperHandler.post { listener.onAuthV4ShowProfile(result) }
            return
        }

        // The field is copied once so the null check and every later use see the same player.
        val playerInfo = this.playerInfo
        if (playerInfo == null) {
            val errorMsg = "[connect] Need sign in first."
            LoggerImpl.w(AuthV4.TAG, errorMsg)
            val result = ResultAPI(-9, ResultAPI.Code.AuthV4NeedSignIn, errorMsg)
            mainLooperHandler.post { listener.onAuthV4ShowProfile(result) }
            return
        }

        // The player id is checked only after sign-in, so a signed-out caller gets
        // AuthV4NeedSignIn even for an id of 0 or below.
        if (playerId <= 0) {
            val errorMsg = "[showProfile] invalid player id - $playerId"
            LoggerImpl.w(AuthV4.TAG, errorMsg)
            val result = ResultAPI(-1, ResultAPI.Code.AuthV4InvalidParamPlayerID, errorMsg)
            mainLooperHandler.post { listener.onAuthV4ShowProfile(result) }
            return
        }

        val providerToken = playerInfo.providerInfoData[AuthV4.ProviderType.HIVE]
        val hiveUserToken = AuthV4ProviderHive.userToken

        // Hive provider is linked but no user token is held yet
        if (providerToken != null && hiveUserToken.isNullOrBlank()) {
            // A linked Hive provider without a user token needs its membership session fetched
            // before the profile can be shown.
            AuthV4ProviderHive.getMembershipSessionFromPlayerInfo(playerInfo, ProfileMembershipCallback(fApiName, playerInfo, playerId, listener))
        } else {
            internalShowProfile(fApiName, HiveActivity.recentActivity, playerInfo, playerId, listener)
        }
    }

    override fun showInquiry(listener: AuthV4.AuthV4ShowInquiryListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        val playerInfo = this.playerInfo

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showInquiry] AuthV4ShowInquiryListener is null")
            return
        }

        if (!isSetup) {
            val errorMsg = "[showInquiry] Need AuthV4 setup first."
            LoggerImpl.w(AuthV4.TAG, errorMsg)
            val result = ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, errorMsg)
            mainLooperHandler.post { listener.onAuthV4ShowInquiry(result) }
            return
        }

        val hiveProviderInfo = playerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE)
        val getMembershipSession = AuthV4ProviderHive.membershipSession

        // The session is fetched only for a linked Hive provider with a blank session. Otherwise
        // the inquiry opens as is, including for players who are not signed in.
        if (hiveProviderInfo != null && getMembershipSession.isNullOrBlank()) {
            AuthV4ProviderHive.getMembershipSessionFromPlayerInfo(playerInfo, MembershipInquiryCallback(fApiName, listener))
        } else {
            internalShowInquiry(fApiName, listener)
        }
    }

    override fun showMyInquiry(listener: AuthV4.AuthV4ShowMyInquiryListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        val playerInfo = this.playerInfo

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showMyInquiry] AuthV4ShowMyInquiryListener is null")
            return
        }

        if (!isSetup) {
            val errorMsg = "[showMyInquiry] Need AuthV4 setup first."
            LoggerImpl.w(AuthV4.TAG, errorMsg)
            val result = ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, errorMsg)
            mainLooperHandler.post { listener.onAuthV4ShowMyInquiry(result) }
            return
        }

        // With no session and no Hive provider, the inquiry is posted to the main looper. With an
        // existing session, it runs directly on the caller's thread.
        if (AuthV4ProviderHive.membershipSession.isNullOrBlank()) {
            val hiveProviderInfo = playerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE)

            if (hiveProviderInfo != null) {
                AuthV4ProviderHive.getMembershipSessionFromPlayerInfo(
                    playerInfo,
                    MyInquiryMembershipCallback(fApiName, listener)
                )
            } else {
                mainLooperHandler.post { internalShowMyInquiry(fApiName, listener) }
            }
        } else {
            internalShowMyInquiry(fApiName, listener)
        }
    }

    /**
     * 디바이스 관리
     */
    fun showDeviceManagement(listener: AuthV4.AuthV4ShowDeviceManagementListener) {
        LoggerImpl.i("[showDeviceManagement] show")

        // With no player held, the user is treated as a guest.
        val isGuestOrU13 = com.galvivo.core.Configuration.ageGateU13 || (playerInfo?.isGuest ?: true)
        val module = HiveModuleManager.getHiveModule(DeviceManagement::class.java.name)

        if (module is DeviceManagement) {
            module.show(HiveActivity.recentActivity, HiveLifecycle.getAccount(), isGuestOrU13, DeviceManagementCallback(listener))
        } else {
            // Unlike the other error paths, this result is delivered synchronously on the caller's
            // thread.
            listener.onAuthV4ShowDeviceManagement(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveDeviceManagement"))
        }
    }

    /**
     * 이중 로그인 충돌 상황에서 어떤 계정을 로그인시킬지 확인하는 API
     *
     * @param currentPlayerData current 플레이어의 플레이어 데이터. 획득 실패 시 null
     * @param conflictPlayerData conflict 플레이어의 플레이어 데이터. 획득 실패 시 null
     * @param listener 결과 콜백
     */
    fun showConflictSelection(currentPlayerData: Map<String, Any?>?, conflictPlayerData: Map<String, Any?>?, listener: AuthV4.AuthV4SignInListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        // The shared fields are read once up front, so all checks below use one consistent
        // snapshot.
        val currentPlayerInfo = playerInfo
        val conflictPlayerInfo = recentConflictPlayerInfo
        val customSignInAuthKey = recentCustomSignInAuthKey

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showConflictSelection] AuthV4SignInListener is null")
            return
        }

        if (!isSetup) {
            val errorMessage = "[showConflictSelection] Need AuthV4 setup first"
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            onSignInFinish(ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, errorMessage), null, fApiName, listener)
            return
        }

        if (isInProgressSign) {
            val errorMessage = "[showConflictSelection] Sign is already in progress"
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            onSignInFinish(ResultAPI(-3, ResultAPI.Code.AuthV4InProgress, errorMessage), null, fApiName, listener)
            return
        }

        if (currentPlayerInfo == null) {
            val errorMessage = "[showConflictSelection] Need sign in first."
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            onSignInFinish(ResultAPI(-9, ResultAPI.Code.AuthV4NeedSignIn, errorMessage), null, fApiName, listener)
            return
        }

        if (conflictPlayerInfo == null) {
            val errorMessage = "[showConflictSelection] Conflict PlayerInfo is null."
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            onSignInFinish(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidConflictInfo, errorMessage), null, fApiName, listener)
            return
        }

        // At least one map must be given. Which view is shown depends on which of the two held
        // players each map matches.
        if (currentPlayerData == null && conflictPlayerData == null) {
            val errorMessage = "[showConflictSelection] currentPlayerData, conflictPlayerData is null."
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            onSignInFinish(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidConflictInfo, errorMessage), null, fApiName, listener)
            return
        }

        // A non-blank custom sign-in key switches to the custom provider map. Only the first
        // entry's provider type is used.
        val conflictProviderInfo = if (customSignInAuthKey.isNullOrBlank()) {
            val conflictProviderToken = conflictPlayerInfo.providerInfoData
            conflictProviderToken.values.firstOrNull()
        } else {
            val conflictProviderToken = conflictPlayerInfo.customProviderInfoData
            conflictProviderToken.values.firstOrNull()
        }

        if (conflictProviderInfo == null) {
            val errorMessage = "[showConflictSelection] Conflict ProviderInfo is null. "
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            onSignInFinish(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidConflictInfo, errorMessage), null, fApiName, listener)
            return
        }

        val providerType = conflictProviderInfo.providerType
        // The flag is raised before the post data is built, so a later JSON failure still finishes
        // through onSignInFinish.
        isInProgressSign = true

        var viewID: String
        val jsonPlayerData: JSONArray
        val currentDid = Property.INSTANCE.getValue(AuthV4Keys.DID)
        val param: JSONObject = putCI(JSONObject())

        try {
            var localJsonPlayerData: JSONObject? = null
            var conflictJsonPlayerData: JSONObject? = null

            // Switch current player data
            if (currentPlayerData != null) {
                // player_id must be a Long. An Int or a missing value throws here, and the catch
                // below reports it as AuthV4JsonException. A map whose id matches neither player
                // is ignored.
                val playerId = currentPlayerData["player_id"] as Long
                if (currentPlayerInfo.playerId == playerId) {
                    localJsonPlayerData = Android.mapToJSON(currentPlayerData) as JSONObject
                } else if (conflictPlayerInfo.playerId == playerId) {
                    conflictJsonPlayerData = Android.mapToJSON(currentPlayerData) as JSONObject
                }
            }

            // Switch conflict player data
            if (conflictPlayerData != null) {
                val playerId = conflictPlayerData["player_id"] as Long
                if (currentPlayerInfo.playerId == playerId) {
                    localJsonPlayerData = Android.mapToJSON(conflictPlayerData) as JSONObject
                } else if (conflictPlayerInfo.playerId == playerId) {
                    conflictJsonPlayerData = Android.mapToJSON(conflictPlayerData) as JSONObject
                }
            }

            put(param, HiveKeys.KEY_appid, ConfigurationImpl.appId)
            put(param, HiveKeys.KEY_did, currentDid)
            put(param, HiveKeys.KEY_sdk_version, "4.24.3.0")
            put(param, HiveKeys.KEY_os_version, Android.OSVersion)
            put(param, HiveKeys.KEY_os_api_level, Android.OSVersionCode.toString())
            put(param, HiveKeys.KEY_os, Platform.getPlatform())
            put(param, HiveKeys.KEY_device_model, Android.deviceModel)
            put(param, HiveKeys.KEY_country, Android.country)
            put(param, HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

            // The view depends on which of the two players the given data matched
            if (localJsonPlayerData != null && conflictJsonPlayerData != null) {
                viewID = "bs"
            } else if (localJsonPlayerData != null && conflictJsonPlayerData == null) {
                viewID = "bind"
            } else if (localJsonPlayerData == null && conflictJsonPlayerData != null) {
                viewID = "switch"
            } else {
                throw Exception("currentPlayerData and conflictPlayerData are invalid.")
            }

            // set view ID
            put(param, HiveKeys.KEY_view_id, viewID)

            jsonPlayerData = JSONArray()

            // The array always lists the current player's data before the conflict player's.
            localJsonPlayerData?.run { jsonPlayerData.put(this) }
            conflictJsonPlayerData?.run { jsonPlayerData.put(this) }

            put(param, HiveKeys.KEY_data, jsonPlayerData)
        } catch (e: Exception) {
            if (Configuration.useLog) {
                e.printStackTrace()
            }
            val errorMessage = "[selectLogin] invalid post data: $e"
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            onSignInFinish(ResultAPI(-1, ResultAPI.Code.AuthV4JsonException, errorMessage), null, fApiName, listener)
            return
        }

        val postData = param.toString()

        // The provider type comes from the conflict player, not from the player currently signed
        // in.
        HiveUiActivity.launch(HiveActivity.recentActivity, ConflictSelectionCallback(postData, providerType, listener, fApiName))
    }
}
