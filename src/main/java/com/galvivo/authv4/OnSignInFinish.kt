/*
 * Runs the steps that follow sign-in, in order. It resolves the base-player agreement on the IO
 * dispatcher and suspends until the agreement flow answers, then sends set-info once per player
 * ID, then branches on the sign-in code. Real-name verification hands off to that module's
 * callback; otherwise an optional device check is awaited and, on success, a profile request
 * carries the flow on. Each failure or cancellation path clears AuthV4Impl.playerInfo and reports
 * with a null player.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderHive
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.module.interfaces.authv4.RealNameVerification
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * OnSignInFinish
 *
 *  계정 연결이 완료되면 실행하는 처리 실행.
 *
 * @property playerInfo 계정 정보.
 * @property listener 진행 결과를 전달할 리스너.
 * @property signInResult 계정 연결 결과.
 * @property fApiName 실행 함수.
 */
suspend fun CoroutineScope.onSignInFinish(
    playerInfo: AuthV4.PlayerInfo,
    listener: AuthV4.AuthV4SignInListener?,
    signInResult: ResultAPI,
    fApiName: String
) {

    // 계정 연결 종료.
    AuthV4Impl.isInProgressSign = false

    // 자동 로그인 상태로 설정.
    AuthV4Impl.isAutoSignIn = true

    //계정의 동의여부 결정.
    val determineBasePlayerFlowDeferred = async(AuthV4Impl.ioDispatcher) { agreementDetermineBasePlayerFlow(playerInfo) }
    // Stays true when the determine step returns null, so no agreement UI runs and sign-in
    // continues.
    var shouldContinueAgreementFlow = true
    determineBasePlayerFlowDeferred.await()?.let {
        val (_, agreementDetermineBasePlayer) = it
        // 약관 동의 처리 결과를 기다림.
        shouldContinueAgreementFlow = suspendCancellableCoroutine { cont ->
            AuthV4Impl.processAgreement(agreementDetermineBasePlayer.response, cont)
        }
    }
    // A false answer from the agreement flow stops sign-in here with a -6 AuthV4CancelDialog
    // result.
    if (!shouldContinueAgreementFlow) {
        AuthV4Impl.playerInfo = null
        listener?.onAuthV4SignIn(
            ResultAPI(-6, ResultAPI.Code.AuthV4CancelDialog, "Agreement determine base account has been canceled."),
            null
        )
        return
    }

    // 동의 정보 전송
    val playerIdStr = playerInfo.playerId.toString()

    // 플레이어별 최초 1회만 셋팅 정보 전송
    val agreementSentTimeValue = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST)
    // The stored value is a JSON object keyed by player ID; a blank or unparsable value becomes an
    // empty object, so the player counts as not yet sent.
    val agreementSentTimeJo = runCatching {
        if (!agreementSentTimeValue.isNullOrBlank()) {
            JSONObject(agreementSentTimeValue)
        } else {
            JSONObject()
        }
    }.getOrDefault(JSONObject())

    // Only keys are compared, and values are empty strings. Example: stored {"123":""} with
    // playerId 123 sets isNeedToSend to false.
    var isNeedToSend = true
    agreementSentTimeJo.keys().forEach {
        if (it == playerIdStr) {
            isNeedToSend = false
        }
    }

    if (isNeedToSend) {
        val sendSetInfoToServerApiResult = AuthV4Network.Provision.addSetInfo(playerInfo)
        // The player is recorded only after the send succeeds, so a failed send is tried again on
        // a later sign-in; errors while saving are swallowed by runCatching.
        if (sendSetInfoToServerApiResult.isSuccess) {
            runCatching {
                agreementSentTimeJo.put(playerIdStr, "") // can catch exception
                Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST, agreementSentTimeJo.toString())
                Property.INSTANCE.writeProperties()
            }
        }
    }

    // 실명인증 모듈 존재 처리 >> 실명인증 진행.
    if (signInResult.code == ResultAPI.Code.RealNameVerification) {
        // If no RealNameVerification module is found, the fallback clears the player and reports
        // -13; otherwise the outcome arrives later through SignInAutoRetry, so the function
        // returns either way.
        val realNameVerification = HiveModuleManager.getHiveModule(RealNameVerification::class.java.name) as? RealNameVerification
        realNameVerification?.verify(
            HiveActivity.recentActivity,
            AuthV4Impl.getAccountV4(),
            SignInAutoRetry(listener)
        ) ?: run {

            AuthV4Impl.playerInfo = null
            listener?.onAuthV4SignIn(
                ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveRealNameVerification"),
                null
            )
        }
        // Callback 형태로 처리됨.
        return
    } else {
        // 13세 확인 처리.
        var isUnder13YearsOld = false
        // Guests and apps with ageGateU13 set are both checked as under 13.
        if (Configuration.ageGateU13 || playerInfo.isGuest) {
            isUnder13YearsOld = true
        }
        // The device check runs only for apps that register a DeviceManagement module.
        val deviceManagementFlag = HiveModuleManager.getHiveModule(DeviceManagement::class.java.name) is DeviceManagement

        // Without a registered module no check runs and the result is a plain ResultAPI();
        // otherwise the coroutine waits for DeviceCheckResumer.
        val mDeviceManagementResult = if (deviceManagementFlag == false) {
            ResultAPI()
        } else {
            suspendCancellableCoroutine<ResultAPI> { cont ->
                // 기기 인증 처리.
                val phoneLogin = HiveModuleManager.getHiveModule(DeviceManagement::class.java.name) as? DeviceManagement
                phoneLogin?.checkDevice(
                    HiveActivity.recentActivity,
                    HiveLifecycle.account,
                    isUnder13YearsOld,
                    DeviceCheckResumer(cont)
                ) ?: run {
                    AuthV4Impl.playerInfo = null
                    if (cont.isActive) {
                        cont.resume(
                            ResultAPI(
                                -13,
                                ResultAPI.Code.CommonLibraryMissing,
                                "HiveDeviceManagement"
                            )
                        )
                    }
                }
            }
        }

        if (mDeviceManagementResult.isFailure) {
            AuthV4Impl.playerInfo = null
            listener?.onAuthV4SignIn(mDeviceManagementResult, null)
        } else {

            // HIVE 유저 토큰이 없으면 플레이어 정보로 멤버십 세션 조회.
            val hiveProviderInfo = playerInfo.providerInfoData[AuthV4.ProviderType.HIVE]
            val userToken = AuthV4ProviderHive.userToken
            // A membership session is fetched only when a HIVE provider entry exists but no user
            // token is held; its result goes to IgnoreSignInResult.
            if (hiveProviderInfo != null && userToken.isNullOrBlank()) {
                AuthV4ProviderHive.getMembershipSessionFromPlayerInfo(playerInfo, IgnoreSignInResult)
            }

            // 프로필 API 호출하여, 유저의 정보 데이터 수신.
            val playerUidList = arrayListOf<Long>(playerInfo.playerId)
            // The listener gets its answer later from SignInProfileListener, which holds this
            // scope and the original sign-in result.
            AuthV4Impl.getProfile(playerUidList, SignInProfileListener(playerInfo, this, signInResult, listener, fApiName))
        }
    }
}
