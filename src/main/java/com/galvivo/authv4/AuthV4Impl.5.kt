package com.galvivo.authv4

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4CheckProviderListener
import com.galvivo.AuthV4.AuthV4ConnectListener
import com.galvivo.AuthV4.AuthV4DisconnectListener
import com.galvivo.AuthV4.AuthV4GetHiveTalkPlusLoginTokenListener
import com.galvivo.AuthV4.AuthV4GetProfileListener
import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.AuthV4.AuthV4ProviderFriendsListener
import com.galvivo.AuthV4.AuthV4SignOutListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.Permission.PermissionViewDataListener
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog.MaintenanceDialogType
import com.galvivo.auth.MaintenanceDialog.MaintenanceExtraButton
import com.galvivo.auth.MaintenanceDialog.MaintenanceModel
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.permission.PermissionImpl
import java.util.Arrays
import java.util.concurrent.CountDownLatch

object AuthV4Impl : HiveAuthV4 {
    internal var isInProgressSign = false
    var isSetup = false
    var isAutoSignIn = false
    var checkProviderListener: AuthV4CheckProviderListener? = null

    val idpList = arrayListOf<ProviderType>()

    /**
     * Holds the signed-in session; null means no player is signed in, and connect, disconnect,
     * playerDelete, getProfile and getProviderFriendsList then fail with AuthV4NeedSignIn.
     */
    var playerInfo: PlayerInfo? = null
        set(value) {
            // Every non-null assignment adds each provider type in providerInfoData to idpList,
            // skipping ones already there. Assigning null leaves idpList as it is, so idpList
            // keeps types from earlier sessions.
            field = value?.also {
                it.providerInfoData.forEach { (t, u) ->
                    if (!idpList.contains(t)) {
                        idpList.add(t)
                    }
                }
            }
        }

    internal var recentConflictPlayerInfo: PlayerInfo? = null

    /**
     * Early failures in getProfile and getProviderFriendsList are posted here, so the listener
     * runs later on the main thread instead of inside the call.
     */
    internal val mainLooperHandler = Handler(Looper.getMainLooper())

    // Setup 과정에서 발생한 Error
    private fun onSetupFail(resultApi: ResultAPI) {
        // Setup is marked failed and the Property store is written before the failure event goes
        // out.
        isSetup = false
        Property.INSTANCE.writeProperties()

        sendEvent(
            AuthV4.VALUE_TYPE_SETUP, mutableMapOf<String, String>().apply {
                put(AuthV4.VALUE_RESULT, AuthV4.VALUE_FAIL)
                put(AuthV4.VALUE_RESULT_CODE, resultApi.errString)
                put(AuthV4.VALUE_RESULT_MESSAGE, resultApi.message)
            }
        )
    }

    fun onSetupCanceled() {
        // A cancelled setup dialog is reported as code -6 with AuthV4CancelDialog and an empty
        // message.
        onSetupFail(ResultAPI(-6, ResultAPI.Code.AuthV4CancelDialog, ""))
    }

    /**
     * Clears only in-memory session state. idpList and stored properties are left untouched.
     */
    internal fun memoryReset() {
        isInProgressSign = false
        isAutoSignIn = false
        playerInfo = null
        recentConflictPlayerInfo = null
    }

    fun onCheckProviderFinish(
        result: ResultAPI,
        providerInfo: ProviderInfo?,
        methodName: String,
        listener: AuthV4CheckProviderListener
    ) {
        listener.onAuthV4CheckProvider(methodName, result, providerInfo)
    }

    fun onConnectFinish(
        connectResult: ResultAPI,
        conflictPlayer: PlayerInfo?,
        fApiName: String,
        listener: AuthV4ConnectListener
    ) {
        // 성공 시 playerInfo를 갱신해준다.
        if (connectResult.isSuccess()) {
            // On success the result's extra is set on conflictPlayer, and the session becomes that
            // player's getCompareValue().
            conflictPlayer?.setProvider(connectResult.extra)
            playerInfo = conflictPlayer?.getCompareValue()
        }

        listener.onAuthV4Connect(fApiName, connectResult, conflictPlayer)

        // Runs after the listener returns, on success and failure alike, including the
        // early-failure paths in connect and connectWithAuthKey.
        isInProgressSign = false
    }

    fun onSignOutFinish(result: ResultAPI, fApiName: String, listener: AuthV4SignOutListener?) {
        // The session is cleared before the listener runs, so the listener already sees a
        // signed-out state. Every call through here resets memory, whatever the result.
        memoryReset()
        listener?.onAuthV4SignOut(fApiName, result)
    }

    @Synchronized
    fun signOut(listener: AuthV4SignOutListener?) {
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[signOut] Need AuthV4 setup first")
            onSignOutFinish(
                ResultAPI(
                    ResultAPI.RESULT_FAILED,
                    ResultAPI.Code.AuthV4NotInitialized,
                    "[signOut] Need AuthV4 setup first"
                ),
                LoggerImpl.getCallMethodName(2),
                listener!!
            )
            return
        }

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[signOut] AuthV4SignOutListener is null.")
            return
        }

        if (isInProgressSign) {
            onSignOutFinish(
                ResultAPI(
                    ResultAPI.RESULT_FAILED,
                    ResultAPI.Code.AuthV4InProgress,
                    "[signOut] Sign is already in progress."
                ),
                LoggerImpl.getCallMethodName(2),
                listener
            )
            return
        }

        // Snapshot of the session, so the logout loop and the network sign-out use the same player
        // even if the field changes meanwhile.
        val playerInfo = playerInfo
        // Walks every ProviderType and logs out only the ones the current session has an entry for
        // and that have an adapter instance. With no session, nothing is logged out.
        val providerIterator = Arrays.stream(ProviderType.values())?.iterator()
        while (providerIterator?.hasNext() == true) {
            val type = providerIterator.next()
            val provider = AuthV4ProviderAdapter.getInstance(type)
            val providerSessionExists = playerInfo?.providerInfoData?.containsKey(type) == true

            if (providerSessionExists && provider != null) {
                provider.logout()
            }
        }

        // Sign-out does not hold the in-progress flag while the network request runs.
        isInProgressSign = false

        AuthV4Network.signOut(playerInfo, SignOutCallback(listener))
    }

    /**
     * Not synchronized and never touches isInProgressSign, so it can run alongside a sign
     * operation. The listener receives the outcome through CheckProviderLoginCallback.
     */
    fun checkProvider(providerType: ProviderType?, listener: AuthV4CheckProviderListener?) {
        val apiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[checkProvider] AuthV4CheckProviderListener is null.")
            return
        }

        // Setup 여부 확인
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[checkProvider] Need AuthV4 setup first.")
            onCheckProviderFinish(
                ResultAPI(
                    -7,
                    ResultAPI.Code.AuthV4NotInitialized,
                    "[checkProvider] Need AuthV4 setup first."
                ),
                null,
                apiName,
                listener
            )
            return
        }

        // Provider Type 확인
        if (providerType == null) {
            LoggerImpl.w(AuthV4.TAG, "[checkProvider] ProviderType is null.")
            onCheckProviderFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4InvalidProviderType,
                    "[checkProvider] ProviderType is null."
                ),
                null,
                apiName,
                listener
            )
            return
        }

        // Provider를 가져옴
        val provider = AuthV4ProviderAdapter.getInstance(providerType)

        // Provider가 null인지 확인
        if (provider == null) {
            val errMsg = "[checkProvider] this provider type is invalid. : $providerType"
            LoggerImpl.w(AuthV4.TAG, errMsg)
            onCheckProviderFinish(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    errMsg
                ),
                null,
                apiName,
                listener
            )
            return
        }

        // Provider 로그인 시도
        provider.login(
            CheckProviderLoginCallback(
                provider,
                apiName,
                listener
            )
        )
    }

    @Synchronized
    fun connect(providerType: ProviderType?, listener: AuthV4ConnectListener?) {
        val apiName = LoggerImpl.getCallMethodName(2)
        // Read once at entry; this snapshot is what gets checked and later handed to
        // ConnectLoginCallback.
        val playerInfo = playerInfo

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[connect] AuthV4ConnectListener is null.")
            return
        }

        // Setup 여부 확인
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[connect] Need AuthV4 setup first.")
            onConnectFinish(
                ResultAPI(
                    -7,
                    ResultAPI.Code.AuthV4NotInitialized,
                    "[connect] Need AuthV4 setup first."
                ),
                null,
                apiName,
                listener
            )
            return
        }

        // Provider Type 확인
        if (providerType == null) {
            LoggerImpl.w(AuthV4.TAG, "[connect] ProviderType is null.")
            onConnectFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4InvalidProviderType,
                    "[connect] ProviderType is null."
                ),
                null,
                apiName,
                listener
            )
            return
        }

        // 가입/로그인/연동 진행 중인지 확인
        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[connect] Sign is already in progress.")
            onConnectFinish(
                ResultAPI(
                    -3,
                    ResultAPI.Code.AuthV4InProgress,
                    "[connect] Sign is already in progress."
                ),
                null,
                apiName,
                listener
            )
            return
        }

        // Checks run in this order: listener, setup (-7), type (-1), in progress (-3), signed in
        // (-9), already connected (-1), adapter present (-13). The flag is set only after all of
        // them pass, right before provider login.
        val nowProviderType = providerType;

        // playerInfo가 null 인지 확인
        if (playerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[connect] Need sign in first.")
            onConnectFinish(
                ResultAPI(
                    -9,
                    ResultAPI.Code.AuthV4NeedSignIn,
                    "[connect] Need sign in first."
                ),
                null,
                apiName,
                listener
            )
            return
        }

        // 연동하려는 Provider가 본인 계정에 연동되어 있는지 확인
        if (playerInfo.providerInfoData[nowProviderType] != null) {
            LoggerImpl.w(
                AuthV4.TAG,
                "[connect] this provider type is already connected, disconnect first."
            )
            // A provider already linked to this player is rejected here and must be disconnected
            // first.
            onConnectFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4ProviderAlreadyConnected,
                    "[connect] this provider type is already connected, disconnect first."
                ),
                null,
                apiName,
                listener
            )
            return
        }

        // Provider를 가져옴
        val provider = AuthV4ProviderAdapter.getInstance(nowProviderType)

        // Provider가 null인지 확인
        if (provider == null) {
            // The type is valid but has no adapter instance, which is reported as
            // CommonLibraryMissing.
            val errMsg = "[connect] this provider type is invalid. : $nowProviderType"
            LoggerImpl.w(AuthV4.TAG, errMsg)

            isInProgressSign = false
            onConnectFinish(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    errMsg
                ),
                null,
                apiName,
                listener
            )
            return
        }

        // SDK 내부에서 사용하는 connect 변수들 업데이트
        isInProgressSign = true

        // Provider 로그인 시도
        provider.login(
            ConnectLoginCallback(
                nowProviderType,
                playerInfo,
                provider,
                apiName,
                listener
            )
        )
    }

    /**
     * 자체 인증 연동 호출
     * @param authKey 자체 인증 연동시 사용되는 파라미터
     * @param listener onAuthV4Connect Listen
     */
    @Synchronized
    fun connectWithAuthKey(authKey: String?, listener: AuthV4ConnectListener?) {
        val apiName = LoggerImpl.getCallMethodName(2)
        val playerInfo = playerInfo

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[connectWithAuthKey] AuthV4ConnectListener is null.")
            return
        }

        // Setup 여부 확인
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[connectWithAuthKey] Need AuthV4 setup first.")
            onConnectFinish(
                ResultAPI(
                    -7,
                    ResultAPI.Code.AuthV4NotInitialized,
                    "[connectWithAuthKey] Need AuthV4 setup first."
                ),
                null,
                apiName,
                listener
            )
            return
        }

        // authKey 확인
        if (authKey.isNullOrBlank()) {
            // The message includes the rejected key (null or blank). wL receives that text while
            // wR receives a version without the key, but the ResultAPI still carries the full
            // message.
            val errMsg = "[connectWithAuthKey] this AUTH KEY is invalid. : $authKey"
            LoggerImpl.wL(AuthV4.TAG, errMsg)
            LoggerImpl.wR(AuthV4.TAG, "[connectWithAuthKey] this AUTH KEY is invalid.")
            onConnectFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4InvalidParam,
                    errMsg
                ),
                null,
                apiName,
                listener
            )
            return
        }

        // 가입/로그인/연동 진행 중인지 확인
        if (isInProgressSign) {
            // Unlike connect, this path checks neither an adapter nor an existing link. After the
            // checks pass, the flag is set and internalCustomConnect takes over.
            LoggerImpl.w(AuthV4.TAG, "[connectWithAuthKey] Sign is already in progress.")
            onConnectFinish(
                ResultAPI(
                    -3,
                    ResultAPI.Code.AuthV4InProgress,
                    "[connectWithAuthKey] Sign is already in progress."
                ),
                null,
                apiName,
                listener
            )
            return
        }

        // playerInfo가 null 인지 확인
        if (playerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[connectWithAuthKey] Need sign in first.")
            onConnectFinish(
                ResultAPI(
                    -9,
                    ResultAPI.Code.AuthV4NeedSignIn,
                    "[connectWithAuthKey] Need sign in first."
                ),
                null,
                apiName,
                listener
            )
            return
        }

        // SDK 내부에서 사용하는 connect 변수들 업데이트
        isInProgressSign = true

        // 로그인 시도
        internalCustomConnect(playerInfo, authKey, apiName, listener)
    }

    @Synchronized
    fun disconnect(providerType: ProviderType?, listener: AuthV4DisconnectListener?) {
        // Forwards the type's value to the String overload, where a null type arrives as a null
        // name. The monitor is reentrant, so calling one synchronized overload from the other does
        // not block.
        disconnect(providerType?.value, listener)
    }

    @Synchronized
    fun disconnect(providerName: String?, listener: AuthV4DisconnectListener?) {
        val apiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[disconnect] AuthV4DisconnectListener is null.")
            return
        }

        // Setup 여부 확인
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[disconnect] Need AuthV4 setup first.")
            onDisconnectFinish(
                apiName,
                ResultAPI(
                    ResultAPI.RESULT_FAILED,
                    ResultAPI.Code.AuthV4NotInitialized,
                    "[disconnect] Need AuthV4 setup first."
                ),
                listener
            )
            return
        }

        // 가입/로그인/연동 진행 중인지 확인
        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[disconnect] Sign is already in progress.")
            onDisconnectFinish(
                apiName,
                ResultAPI(
                    ResultAPI.RESULT_FAILED,
                    ResultAPI.Code.AuthV4InProgress,
                    "[disconnect] Sign is already in progress."
                ),
                listener
            )
            return
        }

        val nowProviderName = providerName;

        // playerInfo가 null 인지 확인
        val playerInfo = playerInfo

        // From here on, a failure reports the problem without setting the in-progress flag.
        if (playerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[disconnect] Need sign in first.")
            onDisconnectFinish(
                apiName,
                ResultAPI(
                    ResultAPI.RESULT_FAILED,
                    ResultAPI.Code.AuthV4NeedSignIn,
                    "[disconnect] Need sign in first."
                ),
                listener
            )
            return
        }

        // 연동하려는 Provider가 본인 계정에 연동되어 있는지 확인
        if (playerInfo.providerInfoData[ProviderType.fromValueOrNull(nowProviderName)] == null) {
            // Reached when the name does not resolve to a type that the session has an entry for.
            LoggerImpl.w(
                AuthV4.TAG,
                "[disconnect] provider not connected"
            )
            onDisconnectFinish(
                apiName,
                ResultAPI(
                    ResultAPI.RESULT_FAILED,
                    ResultAPI.Code.AuthV4ProviderNotConnected,
                    "[disconnect] provider not connected"
                ),
                listener
            )
            return
        }

        // SDK 내부에서 사용하는 disconnect 변수들 업데이트
        isInProgressSign = true

        // The network call receives the raw provider name, not the resolved type.
        AuthV4Network.disconnect(playerInfo, nowProviderName, DisconnectCallback(listener))
    }

    @Synchronized
    fun playerDelete(listener: AuthV4SignOutListener?) {
        // The listener may be null, because every result goes through onSignOutFinish, which skips
        // a null listener.
        val apiName = LoggerImpl.getCallMethodName(2);
        val playerInfo = playerInfo

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[delete] Need AuthV4 setup first")
            // Failures are reported through the sign-out path, so memoryReset runs for each of
            // them.
            onSignOutFinish(
                ResultAPI(
                    -7,
                    ResultAPI.Code.AuthV4NotInitialized,
                    "[delete] Need AuthV4 setup first"
                ),
                apiName,
                listener
            )

            return
        }

        if (isInProgressSign) {
            LoggerImpl.w(
                AuthV4.TAG,
                "[delete] Sign is already in progress"
            )
            onSignOutFinish(
                ResultAPI(
                    -3,
                    ResultAPI.Code.AuthV4InProgress,
                    "[delete] Sign is already in progress"
                ),
                apiName,
                listener
            )
            return
        }

        // playerInfo가 null 인지 확인
        if (playerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[delete] Need sign in first.")
            onSignOutFinish(
                ResultAPI(
                    -9,
                    ResultAPI.Code.AuthV4NeedSignIn,
                    "[delete] Need sign in first."
                ),
                apiName,
                listener
            )
            return
        }

        // SDK 내부에서 사용하는 delete 변수들 업데이트
        isInProgressSign = true

        // The flag stays set while the delete request is in flight.
        AuthV4Network.playerDelete(
            playerInfo,
            PlayerDeleteCallback(apiName, listener)
        )
    }

    /**
     * Not synchronized. An empty player id list passes the checks and is sent as is; only null is
     * rejected.
     */
    fun getProfile(playerIdList: ArrayList<Long>?, listener: AuthV4GetProfileListener?) {
        val apiName = LoggerImpl.getCallMethodName(2);
        val playerInfo = playerInfo

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[getProfile] AuthV4GetProfileListener is null")
            return
        }

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[getProfile] Need AuthV4 setup first")

            val resultApi = ResultAPI(
                -7,
                ResultAPI.Code.AuthV4NotInitialized,
                "[getProfile] Need AuthV4 setup first"
            )

            // Posted rather than called directly, so the listener never runs before getProfile
            // returns.
            mainLooperHandler.post {
                listener.onAuthV4GetProfile(resultApi, null)
            }

            return
        }

        // playerInfo가 null 인지 확인
        if (playerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[connect] Need sign in first.")

            val resultApi = ResultAPI(
                -9,
                ResultAPI.Code.AuthV4NeedSignIn,
                "[connect] Need sign in first."
            )

            mainLooperHandler.post {
                listener.onAuthV4GetProfile(resultApi, null)
            }
            return
        }

        if (playerIdList == null) {
            LoggerImpl.w(AuthV4.TAG, "[getProfile] player id list is null.")

            val resultApi = ResultAPI(
                -1,
                ResultAPI.Code.AuthV4InvalidPlayeridList,
                "[getProfile] player id list is null."
            )

            mainLooperHandler.post {
                listener.onAuthV4GetProfile(resultApi, null)
            }

            return
        }

        AuthV4Network.ProfileApi.getPlayer(playerIdList, GetProfileCallback(
            playerInfo,
            apiName,
            listener
        ))
    }

    /**
     * The adapter is looked up before the listener and setup checks, but it is only used once
     * those pass.
     */
    fun getProviderFriendsList(providerType: ProviderType, listener: AuthV4ProviderFriendsListener?) {
        val apiName = LoggerImpl.getCallMethodName(2)
        val playerInfo = playerInfo
        val provider = AuthV4ProviderAdapter.getInstance(providerType)

        // Filled through ProviderFriendsCallback and read on the worker thread after
        // latch.await(). The latch's happens-before guarantee makes those additions visible there.
        val allFriendsList = ArrayList<Profile>()

        if (listener == null) {
            LoggerImpl.e(
                AuthV4.TAG,
                "[getProviderFriendsList] AuthV4ProfileProviderFriendsListener is null.")
            return
        }

        // Setup 여부 확인
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[getProviderFriendsList] Need AuthV4 setup first.")
            val resultApi = ResultAPI(
                -7,
                ResultAPI.Code.AuthV4NotInitialized,
                "[getProviderFriendsList] Need AuthV4 setup first."
            )
            mainLooperHandler.post {
                listener.onGetProviderFriendsList(resultApi, providerType, null)
            }

            return
        }

        if (provider == null) {
            LoggerImpl.w(AuthV4.TAG, "[getProviderFriendsList] invalid ProviderType.")
            val resultApi = ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "[getProviderFriendsList] invalid ProviderType."
            )
            mainLooperHandler.post {
                listener.onGetProviderFriendsList(resultApi, providerType, null)
            }

            return
        }

        // playerInfo가 null 인지 확인
        if (playerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[getProviderFriendsList] Need sign in first.")
            val resultApi = ResultAPI(
                -9,
                ResultAPI.Code.AuthV4NeedSignIn,
                "[getProviderFriendsList] Need sign in first."
            )

            mainLooperHandler.post {
                listener.onGetProviderFriendsList(resultApi, providerType, null)
            }
            return
        }

        // A count of 1 means a single countDown releases the waiting thread.
        val latch = CountDownLatch(1);

        // 지원하는 Provider 확인
        when (providerType) {
            // Only FACEBOOK and VK support friend lists. Every other type fails with -2
            // synchronously on the caller's thread, not through mainLooperHandler.
            ProviderType.FACEBOOK, ProviderType.VK -> {
                provider.getFriends(
                    ProviderFriendsCallback(
                        allFriendsList,
                        listener,
                        providerType,
                        latch
                    )
                )

                // 친구 목록 수신을 기다린 뒤 프로필 조회
                Thread {
                    // The wait happens on a separate thread so the caller is not blocked. await
                    // has no timeout.
                    latch.await();
                    if(allFriendsList.isNotEmpty()) {
                        // A profile lookup runs only when the first friend's first provider key
                        // matches the requested type.
                        val firstType = allFriendsList.first().providerInfoData.keys.firstOrNull();
                        if (firstType == providerType) {
                            AuthV4Network.ProfileApi.getPlayer(
                                allFriendsList,
                                playerInfo,
                                ProviderGetProfileCallback(
                                    playerInfo,
                                    providerType,
                                    listener
                                )
                            );
                        }
                    } else {
                        // An empty list is reported on the worker thread, not posted to the main
                        // looper.
                        listener.onGetProviderFriendsList(
                            ResultAPI(
                                ResultAPI.RESULT_FAILED,
                                ResultAPI.Code.AuthV4FailedGetPlayerFriends,
                                "[getProviderFriendsList] try Other provider : Fail."
                            ),
                            providerType, null
                        )
                    }
                }.start();
            }
            else -> {
                LoggerImpl.w(AuthV4.TAG, "[getProviderFriendsList] try Other provider : Fail.")

                val resultApi = ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[getProviderFriendsList] try Other provider : Fail."
                )
                listener.onGetProviderFriendsList(resultApi, providerType, null)
            }
        }
    }

    fun reset() {
        // Sign-out with a listener that discards the result.
        signOut(object : AuthV4SignOutListener {
            override fun onAuthV4SignOut(apiName: String?, result: ResultAPI?) {
            }
        })
    }

    fun resetAgreement() {
        // Removes all five agreement keys, then writes the store once, so no partial removal is
        // persisted.
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_REVIEW_URL)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_AGREED_EVER)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST)
        Property.INSTANCE.removeValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN)
        Property.INSTANCE.writeProperties()
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun requestPermissionViewData(listener: PermissionViewDataListener) {
        val callerName = LoggerImpl.getCallMethodName(2)
        PermissionImpl.requestPermissionViewData(
            RequestPermissionViewDataCallback(
                callerName,
                listener
            )
        )
    }

    fun getMaintenanceModel(
        authV4MaintenanceInfo: AuthV4MaintenanceInfo,
        htmlMessage: String,
        maintenanceDialogType: MaintenanceDialogType
    ): MaintenanceModel {
        val actionType = getMaintenanceActionType(authV4MaintenanceInfo.action)
        val exButtons = arrayListOf<MaintenanceExtraButton>()

        // Each extra button's action goes through the same mapping as the main action. A null
        // exButtons leaves the list empty.
        authV4MaintenanceInfo.exButtons?.forEach {
            exButtons.add(MaintenanceExtraButton(
                getMaintenanceActionType(it.action),
                it.url,
                it.button
            ))
        }

        return MaintenanceModel(
            authV4MaintenanceInfo.title,
            authV4MaintenanceInfo.message,
            htmlMessage,
            authV4MaintenanceInfo.button,
            actionType,
            authV4MaintenanceInfo.url,
            authV4MaintenanceInfo.remainingTime,
            authV4MaintenanceInfo.customerButton,
            authV4MaintenanceInfo.customerLink,
            authV4MaintenanceInfo.startDate,
            authV4MaintenanceInfo.endDate,
            exButtons.ifEmpty { null },
            maintenanceDialogType
        )
    }

    fun getHiveTalkPlusLoginToken(listener: AuthV4GetHiveTalkPlusLoginTokenListener){
        LoggerImpl.i("[HiveTalkPlus] getHiveTalkPlusLoginToken")
        var result = false
        // The token request is sent only with a session, and result records whether it was.
        playerInfo?.let { player ->
            AuthV4Network.getHiveTalkPlusLoginToken(player, HiveTalkPlusLoginTokenCallback(listener))
            result = true
        }
        if(result == false){
            LoggerImpl.w(AuthV4.TAG, "[HiveTalkPlus] getHiveTalkPlusLoginToken - Does not exist session.")
            // Without a session the listener is called synchronously with -9 and an empty token
            // string.
            listener.onAuthV4GetHiveTalkPlusLoginToken(ResultAPI(-9, ResultAPI.Code.AuthV4NeedSignIn, "[HiveTalkPlus] getHiveTalkPlusLoginToken - Does not exist session."), "")
        }

    }

}
