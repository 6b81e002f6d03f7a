package com.galvivo.authv4

import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.provision.AddDownload
import com.galvivo.protocol.provision.Integration
import com.galvivo.protocol.provision.MetadataInitInteraction
import com.galvivo.standalone.HiveLifecycle
import java.util.ArrayList
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/**
 * # AuthV4Impl
 *
 * This class is a handling counterpart class to [AuthV4] api class.
 */
object AuthV4Impl : HiveAuthV4 {
    var isSetup: Boolean = false
        private set

    private var playerInfo: AuthV4.PlayerInfo? = null
        set(value) {
            field = value
            // Every assignment, null included, republishes the account from getAccountV4 to
            // HiveLifecycle, so the field should only be changed through this setter.
            HiveLifecycle.setAccount(getAccountV4())
        }

    private var idpList: ArrayList<AuthV4.ProviderType> = arrayListOf()
    private val mainLooperHandler = Handler(Looper.getMainLooper())

    private fun processProvisionIntegration(triple: Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request Provision Integration]")
        val resultAPI = triple.first
        val integration = triple.second
        if (resultAPI.isSuccess) {
            // The DID is stored only when it is non-blank and the response succeeded. Otherwise
            // the previously stored DID is kept.
            if (integration.response.did.isNotBlank() && integration.response.isSuccess) {
                Property.INSTANCE.setValue(AuthV4Keys.DID, integration.response.did)
            }
            integration.response.mirrorDomainJSONObject?.let {
                UrlManager.setMirrorUrl(it)
            }
            // Resets the saved download result. requestProvisionDownload sets it back to true only
            // after addDownload succeeds.
            AuthV4Verifier.saveCheckDownloadResult(false)
            Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "true")
            // One write persists the DID, the download result and the agreement flag set above.
            Property.INSTANCE.writeProperties()
        }
    }

    // Resumes with true when the setup may go on, false when it failed.
    private suspend fun processProvisionIntegrationMaintenance(
        triple: Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>>
    ): Boolean = suspendCancellableCoroutine { continuation ->
        LoggerImpl.i(AuthV4.TAG, "[Setup. Provision Integration Maintenance]")
        val resultAPI = triple.first
        val maintenanceInfoList = triple.third
        if (resultAPI.isFailure) {
            // The failure is reported through onSetupFail before resuming with false, so the
            // caller only has to stop.
            onSetupFail(resultAPI)
            // Resumes only while the waiting coroutine is still active, so a cancelled setup is
            // never resumed.
            if (continuation.isActive) {
                continuation.resume(false)
            }
        } else if (maintenanceInfoList.isNotEmpty()) {
            // Maintenance entries are shown on the main thread starting at index 0. The runnable's
            // callback decides whether setup continues.
            mainLooperHandler.post(createMaintenanceRunnable(0, maintenanceInfoList) { isContinue ->
                if (continuation.isActive) {
                    continuation.resume(isContinue)
                }
            })
        } else if (continuation.isActive) {
            continuation.resume(true)
        }
    }

    /**
     * Applies the metadata of the init interaction response to the configuration when the request succeeded.
     */
    private fun setMetadataToConfiguration(triple: Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) {
        val resultAPI = triple.first
        val response = triple.second.response
        if (resultAPI.isSuccess) {
            Configuration.apply {
                setHiveCountry(response.hiveCountry)
                setTimezone(response.timezone ?: JSONObject())
                setWhiteListDomains(response.whiteListDomains?.toString())
                setMinGooglePlayServices(response.minGooglePlayServices)
                setGoogleLegacySupport(response.googleLegacySupport)
                setCompany(response.company)
                setCompanyName(response.companyName)
                setCompanyIndex(response.companyIndex)
                setAppindex(response.appindex)
                setGameId(response.gameId)
                setOfflineMode(response.isOfflineMode)
                setCcuDeactivate(response.isCcuDeactivate)
            }
            return
        } else {
            return
        }
    }

    private fun processSignInType() {
        LoggerImpl.i(AuthV4.TAG, "[Setup. processSignInType]")

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        val resultAPI = when {
            // A blank DID does not stop setup here. The -5 result is handed to onSetupFinish along
            // with the rest.
            did.isNullOrBlank() -> ResultAPI(-5, ResultAPI.Code.AuthV4InvalidParamDid, "did is null")
            else -> ResultAPI()
        }

        val cachedPlayerInfo = AuthV4.PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))
        // A stored value that fails to deserialize is also cleared. This way a later setup starts
        // from an empty value rather than the unreadable one.
        if (cachedPlayerInfo == null) {
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "") // save to clean.
            Property.INSTANCE.writeProperties()
        }
        onSetupFinish(
            when {
                // A cached player or a non-empty idpList passes the DID result through, which may
                // still be the -5 error. With neither, the result is -8 whatever the DID. For
                // example, no cache, an empty list and a valid DID still fail with -8.
                cachedPlayerInfo != null || idpList.isNotEmpty() -> resultAPI
                else -> ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData) // if missing response data
            },
            isAutoSignIn = cachedPlayerInfo != null,
            did,
            providerTypeList = idpList,
            cachedPlayerInfo = cachedPlayerInfo
        )
    }

    private fun requestNoticePopupSettleBill(noticeType: Int) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. requestNoticePopupSettleBill]")
        // Runs off the calling thread. The outcome is only logged, and no caller is notified.
        Thread {
            val resultAPI = AuthV4Network.Provision.noticePopupSettleBill(noticeType)
            if (resultAPI.isSuccess) {
                LoggerImpl.i(AuthV4.TAG, "[Setup. requestNoticePopupSettleBill] success")
            } else {
                LoggerImpl.i(AuthV4.TAG, "[Setup. requestNoticePopupSettleBill] failed, $resultAPI")
            }
        }.start()
    }

    private fun requestPromotionDownloadInfo(isAgreementDetermineBaseAccount: Boolean) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request promotion download info, for CPI")
        (HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion)?.run {
            requestDownloadInfo("v4", isAgreementDetermineBaseAccount)
        }
    }

    private suspend fun requestProvisionDownload() {
        LoggerImpl.i(AuthV4.TAG, "[Setup. requestProvisionDownload]")
        // Short-circuit: addDownload is sent only when checkDownload(true) passes.
        if (AuthV4Verifier.checkDownload(true)
            && (AuthV4Network.Provision.addDownload().request() as AddDownload).response.isSuccess
        ) {
            AuthV4Verifier.saveCheckDownloadResult(true)
        }
    }

    private fun signInProvider(
        fApiName: String, providerType: AuthV4.ProviderType,
        listener: AuthV4.AuthV4SignInListener
    ) {
        val provider = AuthV4ProviderAdapter.getInstance(providerType)
        // An unsupported provider type is reported as CommonLibraryMissing (-13).
        if (provider == null) {
            val message = "[SignInProvider] this provider type is invalid. : $providerType"
            LoggerImpl.w(AuthV4.TAG, message)
            onSignInFinish(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, message), null, fApiName, listener)
            return
        }
        provider.login { resultAPI ->
            if (resultAPI.isFailure) {
                onSignInFinish(resultAPI, null, fApiName, listener)
            } else {
                // On success the current playerInfo field is passed, and it may be null.
                onSignInFinish(resultAPI, playerInfo, fApiName, listener)
            }
        }
    }

    private fun uploadProfile(playerInfo: AuthV4.PlayerInfo, provider: AuthV4ProviderAdapter, callback: (ResultAPI) -> Unit) {
        provider.getProfile { resultAPI ->
            callback(resultAPI)
        }
    }

    fun checkBlacklist(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener?) {
        // Captured here on the caller's stack, before any work is posted to the main looper.
        val fApiName = LoggerImpl.getCallMethodName(2)
        // A null listener gets no callback, only a log entry.
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[checkBlacklist] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[checkBlacklist] Need AuthV4 setup first")
            val resultAPI = ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, "[checkBlacklist] Need AuthV4 setup first")
            // The error is known at once but still posted, so every path of this method calls back
            // on the main looper.
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
                listener.onAuthV4Maintenance(resultAPI, null)
            }
            return
        }
        // A blacklist check needs a signed-in player. A missing player reuses the -7
        // AuthV4NotInitialized code.
        if (playerInfo == null) {
            val logMsg = "[checkBlacklist] Need AuthV4 signIn first"
            LoggerImpl.w(AuthV4.TAG, logMsg)
            mainLooperHandler.post {
                val resultAPI = ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, logMsg)
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
                listener.onAuthV4Maintenance(resultAPI, null)
            }
            return
        }
        AuthV4Network.blacklist(playerInfo) { resultAPI, maintenanceInfoList ->
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
                listener.onAuthV4Maintenance(resultAPI, maintenanceInfoList)
            }
        }
    }

    fun checkMaintenance(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[checkMaintenance] AuthV4MaintenanceListener is null.")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[checkMaintenance] Need AuthV4 setup first.")
            val resultAPI = ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, "[checkMaintenance] Need AuthV4 setup first.")
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
                listener.onAuthV4Maintenance(resultAPI, null)
            }
            return
        }
        AuthV4Network.Provision.getMaintenance { resultAPI, maintenanceInfoList ->
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
                listener.onAuthV4Maintenance(resultAPI, maintenanceInfoList)
            }
        }
    }

}
