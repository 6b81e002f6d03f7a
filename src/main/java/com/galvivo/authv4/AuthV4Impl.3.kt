package com.galvivo.authv4

import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.protocol.authv4.Idp
import com.galvivo.protocol.provision.GetAgreement
import com.galvivo.protocol.provision.MetadataInitInteraction
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object AuthV4Impl: HiveAuthV4 {
    /**
     * Every listener callback is posted through this main-thread handler, because the finish
     * callbacks are called from coroutines on other threads.
     */
    private val mainLooperHandler = Handler(Looper.getMainLooper())
    private var playerInfo: AuthV4.PlayerInfo? = null      // 내 플레이어 정보


    //
    // 이하 callback from coroutine
    //
    internal fun onCheckProviderFinish(result: ResultAPI, providerInfo: AuthV4.ProviderInfo?, fApiName: String, listener: AuthV4.AuthV4CheckProviderListener?) {
        LoggerImpl.iL(AuthV4.TAG, "onConnectFinish - \nresult: $result\nproviderInfo: $providerInfo")
        LoggerImpl.iL(AuthV4.TAG, "onConnectFinish")
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener?.onDeviceProviderInfo(result, providerInfo)
        }
    }

    internal fun onConnectFinish(connectResult: ResultAPI , conflictPlayer: AuthV4.PlayerInfo?, fApiName: String, listener: AuthV4.AuthV4ConnectListener?) {
        LoggerImpl.iL(AuthV4.TAG, "onConnectFinish - \nresult: $connectResult\nconflictPlayer: $conflictPlayer")
        LoggerImpl.iR(AuthV4.TAG, "onConnectFinish - \nresult: $connectResult\nconflictPlayer: ${conflictPlayer?.playerId}")
        // The current player is read once into a local, so the null check and the profile lookup
        // below use the same instance.
        val currentPlayerInfo = AuthV4Impl.playerInfo
        if (connectResult.isSuccess && currentPlayerInfo != null) {
            val playerIdList = arrayListOf<Long>().apply { add(currentPlayerInfo.playerId) }
            // On a successful connect with a signed-in player, the profile is fetched before the
            // listener runs, so the listener sees profileInfo already filled in.
            AuthV4Impl.getProfile(playerIdList, object : AuthV4.AuthV4GetProfileListener {
                override fun onProfile(result: ResultAPI?, profileList: MutableMap<Long, AuthV4.PlayerProfileInfo>?) {
                    // profileInfo is replaced even when the fetch fails or the map has no entry
                    // for this player id, in which case it becomes null.
                    currentPlayerInfo.profileInfo = profileList?.get(currentPlayerInfo.playerId)
                    mainLooperHandler.post {
                        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, connectResult.toString())
                        listener?.onAuthV4Connect(connectResult, conflictPlayer)
                    }
                }
            })
        } else {
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, connectResult.toString())
                listener?.onAuthV4Connect(connectResult, conflictPlayer)
            }
        }
    }

    internal fun onDisconnectFinish(result: ResultAPI, fApiName: String, listener: AuthV4.AuthV4DisconnectListener?) {
        LoggerImpl.i(AuthV4.TAG, "onDisconnectFinish - \nresult: $result")
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener?.onAuthV4Disconnect(result)
        }
    }

    //
    // 이하 callback from coroutine
    //
    internal var internalAuthV4SetupListener: AuthV4.AuthV4SetupListener? = null
    internal var isSetup = false
    private var isAutoSignIn = false
    private var idpList = arrayListOf<AuthV4.ProviderType>()        // 로그인 provider list
    private var isInProgressSign = false

    internal fun onMaintenanceFail(buttonAction: MaintenanceDialog.MaintenanceActionType) {
        LoggerImpl.i(AuthV4.TAG, "[Setup 3, 5 or 10. Maintenance Fail, Skip all processes remained]")
        // Exit actions carry -17, and only DONE carries 0. Any other action type falls to the
        // default exit code.
        val maintenanceResultAPI = when(buttonAction) {
            MaintenanceDialog.MaintenanceActionType.TIMEOVER -> ResultAPI(-17, ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit, "")        // 점검 시간 후 게임 종료
            MaintenanceDialog.MaintenanceActionType.OPEN_URL -> ResultAPI(-17, ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit, "")    // 사용자 open url 선택 후 게임 종료
            MaintenanceDialog.MaintenanceActionType.EXIT -> ResultAPI(-17, ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, "")          // 사용자 exit 버튼 선택 후 게임 종료
            MaintenanceDialog.MaintenanceActionType.DONE -> ResultAPI(0, ResultAPI.Code.AuthV4MaintenanceActionDone, "")
            else -> ResultAPI(-17, ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit, "")
        }
        // DONE is also passed through onSetupFail, so the setup listener still gets isAutoSignIn
        // false and null did and provider list.
        onSetupFail(maintenanceResultAPI)
    }

    private fun onSetupFail(resultApi: ResultAPI) {
        // Only the four exit codes clear the in-memory state. Other failures keep it.
        when(resultApi.code) {
            ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit,        // 점검 시간 후 게임 종료
            ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit,   // 사용자 open URl 선택 후 게임 종료
            ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit,      // 사용자 exit 버튼 선택 후 게임 종료
            ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit -> {
                // if a maintenance exit action triggered
                // reset in-memory state
                memoryReset()
            }
            else -> {}
        }
        mainLooperHandler.post {
            internalAuthV4SetupListener?.onAuthV4Setup(resultApi, false, null, null)
        }
    }


    private fun onSetupFinish(resultAPI: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?, cachedPlayerInfo: AuthV4.PlayerInfo?) {
        val finishLog = """
            [Setup. onSetupFinish]
            resultAPI : $resultAPI
            isAutoSignIn : $isAutoSignIn
            did : $did
            providerList: ${providerTypeList?.toString()}
        """.trimIndent()
        LoggerImpl.i(AuthV4.TAG, finishLog)
        printLogRefSDKVersion()

        if(resultAPI.isSuccess) {
            // The auto sign-in flag, the setup flag and the lifecycle account are updated only on
            // success. The listener is called in both cases.
            AuthV4Impl.isAutoSignIn = isAutoSignIn
            AuthV4Impl.isSetup = true
            val hiveAccount = HiveLifecycle.HiveAccount().apply {
                vidType = "v4" // v4 고정
                // With no cached player, this becomes the text "null" rather than a null value.
                vid = cachedPlayerInfo?.playerId.toString()
                this.did = cachedPlayerInfo?.did
                accessToken = cachedPlayerInfo?.playerToken
            }

            HiveLifecycle.onSetupFinished(ConfigurationImpl.getProvidersFromHiveConfig(), hiveAccount, did) // HiveLifecycle 에 로그인 상태 저장
        }

        mainLooperHandler.post {
            internalAuthV4SetupListener?.onAuthV4Setup(resultAPI, isAutoSignIn, did, providerTypeList)
        }

    }

    internal fun onSignInFinish(signInResult: ResultAPI, playerInfo: AuthV4.PlayerInfo?, fApiName: String, listener: AuthV4.AuthV4SignInListener?) {
        LoggerImpl.iL(AuthV4.TAG, "onSignInFinish - \nresult: $signInResult\nplayerInfo: $playerInfo")
        LoggerImpl.iR(AuthV4.TAG, "onSignInFinish - \nresult: $signInResult\nplayerInfo: ${playerInfo?.playerId}")
        printLogRefSDKVersion()
        if (signInResult.isSuccess && playerInfo != null) {
            CoroutineScope(Dispatchers.IO).launch { onSignInFinishTask(this, playerInfo, listener, signInResult, fApiName) }
        }
        else if (signInResult.code == ResultAPI.Code.AuthV4NeedSignIn) {
            isInProgressSign = false
            signOut(object : AuthV4.AuthV4SignOutListener {
                override fun onAuthV4SignOut(signOutResult: ResultAPI) {
                    mainLooperHandler.post {
                        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, signInResult.toString())
                        listener?.onAuthV4SignIn(signInResult, playerInfo)
                    }
                }

            })
        } else {
            // Any other failure only clears the progress flag before reporting.
            isInProgressSign = false
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, signInResult.toString())
                listener?.onAuthV4SignIn(signInResult, playerInfo)
            }
        }
    }

    internal fun onSignOutFinish(result: ResultAPI, fApiName: String, listener: AuthV4.AuthV4SignOutListener?) {
        LoggerImpl.i(AuthV4.TAG, "onSignOutFinish - \nresult: $result")
        // Auto sign-in is cleared only when sign-out succeeds. The listener is notified either
        // way.
        if(result.isSuccess) {
            isAutoSignIn = false
            HiveLifecycle.onSignOut()
        }

        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener?.onAuthV4SignOut(result)
        }
    }

    //
    // others
    //
    private fun printLogRefSDKVersion() {
        // Fire-and-forget on the Default dispatcher, so the caller is never held up by version
        // logging.
        CoroutineScope(Dispatchers.Default).launch { printLogRefSDKVersionTask(this) }
    }


    //
    // SETUP Worker
    //
    internal fun processAgreement(
        response: GetAgreement.GetAgreementResponse,
        cont: CancellableContinuation<Any?>,
    ) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. process Agreement]")

        // The review URL is stored only when non-blank, so an empty response keeps the previously
        // stored value.
        if (response.reviewUrl.isNullOrBlank() == false) {
            Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_REVIEW_URL, response.reviewUrl)
            Property.INSTANCE.writeProperties()
        }

        val agreedData = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        val isAgreedEver =java.lang.Boolean.valueOf(Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_EVER) ?: "false")
        val isApproved = agreedData.isNullOrBlank() == false && isAgreedEver

        if (response.isSuccess) {
            val agreementDataList = arrayListOf<Agreement>()
            response.agreementJsonArray?.let {
                for (i in 0 until it.length()) {
                    // Entries that are not JSON objects are skipped without logging.
                    val jsonObject = it.optJSONObject(i) ?: continue
                    try {
                        val show = jsonObject.optBoolean("show")                                            // 동의서 표시 선택 값
                        val viewMode = Agreement.ViewMode.getViewMode(jsonObject.optString("view_mode"))    // 동의서 view mode 선택 값
                            ?: Agreement.ViewMode.OPTION                                                    // 알 수 없는 값이면 OPTION 으로 만들어 줌
                        val type = jsonObject.optString("type")                               // 동의서 (ex:TOS) 구분값
                        // A blank type throws into the catch below, which drops only this entry.
                        // The remaining entries are still parsed.
                        if (type.isNullOrBlank()) throw(Exception("invalid agreement type: $type"))
                        val url = jsonObject.optString("url")                                               // 동의서 웹 url.
                        val groupCode = jsonObject.optString("group_code")                                  // 동의 group 값 (ex: tool_multi)
                        // A missing version is recorded as -1.
                        val version = jsonObject.optInt("version", -1)                                      // 약관 버전값
                        val reviewUrl = jsonObject.optString("review_url")                                  // 약관 상세 보기 웹 링크
                        val scheme = jsonObject.optString("scheme")                                         // scheme 값

                        val agree = Agreement("", response.hiveCountry, show, viewMode, type, url, groupCode, version, reviewUrl, scheme)
                        agreementDataList.add(agree)
                    } catch (e: Exception) {
                        LoggerImpl.w("ResponseProvisionGetAgreement agreement data exception: $e")
                    }
                }
            }

            // 동의서 정보 가지고 있는 상태
            if (agreementDataList.isEmpty() == false) {
                // 화면 표시할 동의서 정보만 뽑아낸다.
                val agreementWithShowDataList = arrayListOf<Agreement>()        // 화면에 표시 할 동의서 정보들
                agreementDataList.forEach {
                    // 약관 url 값 표시 가능하거나
                    // 약관 원문 링크(scheme)를 가지고 있다면
                    if ((it.show && it.url.isNullOrBlank() == false) || it.scheme.isNullOrBlank() == false) {
                        agreementWithShowDataList.add(it)
                    }
                }

                if (agreementWithShowDataList.isEmpty() == false) {
                    // The continuation is handed to the launcher, so setup stays suspended until
                    // the agreement screen finishes with it.
                    HiveUiActivity.launch(HiveActivity.recentActivity, ProcessAgreementLauncher(agreementWithShowDataList, cont))
                } else {
                    onAgreementNotShowFinish(cont)
                }
            } else {
                onAgreementNotShowFinish(cont)
            }
        } else {
            // A failed agreement request is not an error here. Setup continues as if there were
            // nothing to show.
            onAgreementNotShowFinish(cont)
        }
    }

    /**
     * Suspends until one of the agreement paths below resumes the continuation.
     */
    internal suspend fun processAgreementWithMaintenance(maintenanceInfoInteraction: Triple<ResultAPI, GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) = suspendCancellableCoroutine<Any?> { cont ->
        LoggerImpl.i(AuthV4.TAG, "[Setup. process agreement maintenance]")
        val (resultAPI, getAgreementReq, maintenanceTimeList) = maintenanceInfoInteraction
        val getAgreementReseponse = getAgreementReq.response
        // Maintenance dialogs run only when the agreement request succeeded. A failed request goes
        // straight to processAgreement, which then shows nothing.
        if (getAgreementReseponse.isSuccess) {
            if (maintenanceTimeList.isEmpty() == false) {
                // The maintenance list is walked starting at index 0. The callback carries the
                // response on to the agreement step.
                val maintenanceRunnable = createMaintenanceRunnable(0, maintenanceTimeList, ProcessAgreementMaintenanceCallback(getAgreementReseponse, cont))
                mainLooperHandler.post(maintenanceRunnable)
            } else {
                processAgreement(getAgreementReseponse, cont)
            }
        } else {
            processAgreement(getAgreementReseponse, cont)
        }
    }

    private fun processGamerId(provider: AuthV4ProviderAdapter, fApiName: String, listener: AuthV4.AuthV4SignInListener?) {
        LoggerImpl.i(AuthV4.TAG, "processGamerId()")
        AuthV4Network.isGamerId(provider, ProcessGamerIdCallback(provider, fApiName, listener))
    }

    /**
     * Returns false only for a service shutdown, after the setup failure has been reported. Any
     * other failure returns true and keeps the previous idpList.
     */
    internal fun processGetIDPList(singleCall: Triple<ResultAPI, Idp, ArrayList<AuthV4.ProviderType>>): Boolean  {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request Get IDP List]")
        val (resultAPI, idpRequest, providerList) = singleCall
        return if(resultAPI.isSuccess) {
            idpList = providerList
            true
        } else {
            if (resultAPI.code == ResultAPI.Code.AuthV4ServiceShutdown) {
                onSetupFail(resultAPI)
                false
            } else {
                true
            }
        }
    }

    internal suspend fun processProvisionBlockedCountry(getMetadataBlockedCountryCall: Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) = suspendCancellableCoroutine<Any?> { cont ->
        val (resultAPI, getMetadataBlockedCountryReq, maintenanceTimeList) = getMetadataBlockedCountryCall
        if (resultAPI.isSuccess) {
            LoggerImpl.i(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] success")
            // Maintenance dialogs start from the first entry and only after a successful request.
            // The callback resumes the continuation.
            if (maintenanceTimeList.isEmpty() == false) { // blockedCountry 성공일 경우에만 수행합니다.
                val maintenanceRunnable = createMaintenanceRunnable(0, maintenanceTimeList, ProvisionBlockedCountryCallback(cont))
                mainLooperHandler.post(maintenanceRunnable)
            } else {
                // The isActive check avoids resuming a continuation that was already cancelled or
                // resumed.
                if(cont.isActive) {
                    cont.resume(true)
                }
            }
        } else {
            LoggerImpl.wL(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] request failed : ${getMetadataBlockedCountryReq.response}")
            LoggerImpl.wR(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] request failed")
            // The setup failure is posted before resuming with false, so the listener notification
            // is queued before the caller goes on.
            onSetupFail(resultAPI)
            if(cont.isActive) {
                cont.resume(false)
            }
        }
    }
}
