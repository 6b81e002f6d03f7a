package com.galvivo.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.permission.PermissionImpl
import com.galvivo.protocol.activeuser.GetAgreement
import com.galvivo.social.SocialHiveImpl
import com.galvivo.social.SocialKeys
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.auth.initialize as initializeFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The older sign-in: the state of initialize, login and logout, and the steps the auth files call.
 * The device is known by its did (AuthKeys.DID); the guest or account session is kept in Property
 * so a later login of the same device is automatic.
 */
object AuthImpl {
    enum class AuthInitHiveType { SDKV4, SDKV1 }

    /** Told when the agreement screen closed (or was skipped) during initialize. */
    fun interface AfterAgreementListener {
        fun onAgreementUIFinish(resultCode: Int, isAgreementSuccess: Boolean)
    }

    fun interface PreLoginListener {
        fun onPreLoginFinish(result: ResultAPI, data: JSONObject?)
    }

    /** 0 when the agreement step runs, 1000 when the user agreed on the screen. */
    fun interface UserAgreeListener {
        fun onUserAgreeResult(resultCode: Int)
    }

    val initializeScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Volatile
    private var initialized = false
    fun isInitialize(): Boolean = initialized
    internal fun setInitialize(value: Boolean) {
        initialized = value
    }

    @Volatile var isInProgressInitialize = false
    @Volatile var isInProgressInitializeV1 = false
    @Volatile var isLoginInProgress = false
    @Volatile var isInProgressTerms = false
    /** One re-initialize is allowed when the server rejected the hash key. */
    var rehashPacketInvalideHashKey = true

    var internalAuthInitializeListener: Auth.AuthInitializeListener? = null
    var internalAfterAgreementListener: AfterAgreementListener? = null
    var userAgreeListener: UserAgreeListener? = null

    @set:JvmName("putCurrentAccount")
    var currentAccount: Auth.Account? = null
    @get:JvmName("loginTypeValue")
    var loginType: Auth.LoginType? = null

    /** The vid the agreement is sent for, once signed in; cleared after it was sent. */
    var currentLoginVid: String? = ""
    var recentSelectAccountUrl: String? = null
    var peppermintCurrentUid: String? = null
    var peppermintCurrentSession: String? = null

    // Agreement state of initialize (see determineAgreementShowing).
    var agreementShowValue = -1
    var checkedAgreementVersion = -1
    private var logSuccess = false
    private var facebookPermission: List<String> = emptyList()

    private const val AGREEMENT_VERSION_PREFIX = "auth.agreement_version."

    // ---- initialize ----

    fun initialize(listener: Auth.AuthInitializeListener, engagementListener: HiveUserEngagement.UserEngagementListener?) {
        initializeScope.launch { initializeFlow(listener, engagementListener) }
    }

    /** Initialize again (after the server rejected the hash key), from the given activity. */
    fun initialize(activity: Activity, engagementListener: HiveUserEngagement.UserEngagementListener?, isRetry: Boolean, listener: Auth.AuthInitializeListener?) {
        LoggerImpl.i(Auth.TAG, "initialize, retry : $isRetry, activity : $activity")
        listener?.let { initialize(it, engagementListener) }
    }

    /**
     * Shows the agreement when determineAgreementShowing asked for it (code 0), goes on without it
     * (code 1), or fails initialize (code 2).
     */
    fun showAgreement(decision: Triple<Int?, GetAgreement.GetAgreementResponse?, Boolean>, type: AuthInitHiveType) {
        val listener = if (type == AuthInitHiveType.SDKV4) FirstAfterAgreementListener() else SecondAfterAgreementListener()
        internalAfterAgreementListener = listener
        val response = decision.second
        val nothingToShow = response?.agreement_url.isNullOrBlank() && response?.agreement_ex_url.isNullOrBlank()
        when (if (decision.first == 0 && nothingToShow) 1 else decision.first) {
            0 -> {
                val agreement = AuthV4Impl.Agreement(
                    Property.getValue(AuthKeys.DID), ConfigurationImpl.getHiveCountry(), true,
                    AuthV4Impl.Agreement.ViewMode.REQUIRE, "terms", response?.agreement_url, null,
                    response?.agreement_version ?: 0, response?.agreement_review_url, response?.agreement_scheme,
                    response?.agreement_ex_url
                )
                Handler(Looper.getMainLooper()).post {
                    HiveUiActivity.launch(HiveActivity.recentActivity, AgreementShowingLifecycle(arrayListOf(agreement)))
                }
            }
            // Nothing to agree to counts as agreed.
            1 -> listener.onAgreementUIFinish(1, decision.third || nothingToShow)
            else -> onInitializeFail(
                ResultAPI(-8, ResultAPI.Code.AuthServerResponseNotSuccessful, "[initialize] get_agreement failed : ${response?.error}")
            )
        }
    }

    /** The agreement screen finished: the agreed version is kept for the country, then initialize goes on. */
    internal fun onAgreementUiResult(agreementList: ArrayList<AuthV4Impl.Agreement>?) {
        if (checkedAgreementVersion >= 0) {
            Property.setValue(AGREEMENT_VERSION_PREFIX + ConfigurationImpl.getHiveCountry(), checkedAgreementVersion.toString())
        }
        agreementList?.firstOrNull()?.parameter?.get("agreement")?.let { Property.setValue(AuthKeys.AGREEMENT_SCHEME_DATA, it) }
        Property.writeProperties()
        internalAfterAgreementListener?.onAgreementUIFinish(1000, true)
    }

    /** Whether an agreement was given on this device before. */
    fun isCheckedAgreement(): Boolean = !Property.getValue(AuthKeys.AGREEMENT_LOG_PROPERTY).isNullOrBlank()

    /** The agreement version agreed for the country, or -1 when none was. */
    fun getAgreementVersionWithCountry(country: String?): Int =
        Property.getValue(AGREEMENT_VERSION_PREFIX + (country ?: ""))?.toIntOrNull() ?: -1

    fun setAgreementVidInfo(vid: String?) {
        if (vid.isNullOrBlank()) return
        Property.setValue(AuthKeys.AGREEMENT_LOG_PROPERTY, AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED)
        Property.writeProperties()
    }

    /** Asks which account signed in last on this device, then finishes initialize. */
    fun pgsLoginProc() {
        val did = Property.getValue(AuthKeys.DID) ?: ""
        val localIsAuthorized = Property.getValue(AuthKeys.IS_AUTHORIZED) == "true"
        val playerId = Property.getValue(SocialKeys.PGS_PLAYERID) ?: ""
        AuthNetwork.LoginCenter.preLogin().request(
            ProcessLoginTypeCallback(localIsAuthorized, did, playerId.isNotBlank(), "", playerId)
        )
    }

    fun checkMaintenancePopupAndFinishInitialize() {
        pgsLoginProc()
    }

    /** Reports the install once per app version. */
    fun requestPromotionDownloadInfo() {
        val key = "auth.download_app_version"
        val version = com.galvivo.base.Android.appVersion
        if (Property.getValue(key) == version) return
        AuthNetwork.ActiveUser.download().request {
            if (it.response.isSuccess) {
                Property.setValue(key, version)
                Property.writeProperties()
            }
        }
    }

    fun detectEmulator() {
        LoggerImpl.d(Auth.TAG, "detectEmulator : ${com.galvivo.base.Android.isEmulator()}")
    }

    fun onInitializeSuccess(authInitResult: Auth.AuthInitResult) {
        initialized = true
        val did = authInitResult.did
        HiveLifecycle.onInitializeFinished(Auth.Account(null, null, did, null))
        val result = ResultAPI()
        Handler(Looper.getMainLooper()).post {
            internalAuthInitializeListener?.onAuthInitialize(result, authInitResult)
        }
    }

    /** Fails the running initialize through its listener. */
    fun onInitializeFail(result: ResultAPI) {
        isInProgressInitialize = false
        isInProgressInitializeV1 = false
        Handler(Looper.getMainLooper()).post {
            internalAuthInitializeListener?.onAuthInitialize(result, null)
        }
    }

    /** Refuses an initialize before it started: the caller's listener hears it directly. */
    fun onInitializeFail(errorCode: Int, message: String, listener: Auth.AuthInitializeListener?) {
        LoggerImpl.w(Auth.TAG, "[initialize] failed : $message")
        listener?.onAuthInitialize(ResultAPI(errorCode, ResultAPI.Code.CommonUnknown, message), null)
    }

    fun setLogSuccess(success: Boolean) {
        logSuccess = success
    }

    /** A login with no UI: the stored session signs in again. */
    fun doBackKeyLogin(showUi: Boolean) {
        LoggerImpl.d(Auth.TAG, "doBackKeyLogin, showUi : $showUi")
        login(Auth.LoginType.AUTO, object : Auth.AuthLoginListener {
            override fun onAuthLogin(result: ResultAPI, loginType: Auth.LoginType, currentAccount: Auth.Account?, usedAccount: Auth.Account?) {
                LoggerImpl.d(Auth.TAG, "doBackKeyLogin result : $result")
            }
        })
    }

    // ---- login / logout ----

    fun getAccount(): Auth.Account? = currentAccount

    fun getLoginType(): Auth.LoginType? = loginType

    fun setCurrentAccount(account: Auth.Account?) {
        currentAccount = account
    }

    private fun hasStoredAccount() = !Property.getValue(AuthKeys.ACCOUNT_VID).isNullOrBlank() &&
        !Property.getValue(AuthKeys.ACCOUNT_SESSION_KEY).isNullOrBlank()

    /**
     * GUEST signs in (or again in) as the device's guest; ACCOUNT opens the Hive sign-in; AUTO uses
     * the stored session, the account one first; SELECT asks for account selection.
     */
    fun login(loginType: Auth.LoginType, listener: Auth.AuthLoginListener) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        if (!initialized) {
            onLoginFail(ResultAPI(-7, ResultAPI.Code.AuthNotInitialized, "[Login] Need initialize first."), loginType, fApiName, listener)
            return
        }
        if (isLoginInProgress) {
            onLoginFail(ResultAPI(-3, ResultAPI.Code.AuthInProgress, "[Login] is in progress."), loginType, fApiName, listener)
            return
        }
        isLoginInProgress = true
        when (loginType) {
            Auth.LoginType.ACCOUNT -> accountLogin(fApiName, listener)
            Auth.LoginType.AUTO -> if (hasStoredAccount()) accountLoginCenter(fApiName, listener)
                else AuthNetwork.LoginCenter.guestLogin().request(InternalGuestLoginCallback(fApiName, listener))
            Auth.LoginType.SELECT -> {
                isLoginInProgress = false
                if (recentSelectAccountUrl.isNullOrBlank()) {
                    onLoginFail(ResultAPI(-6, ResultAPI.Code.AuthInvalidSelectedAccountURL, "[Login] no account to select."), loginType, fApiName, listener)
                } else {
                    onLoginFinish(ResultAPI(), Auth.LoginType.SELECT, currentAccount, null, fApiName, listener)
                }
            }
            Auth.LoginType.GUEST -> AuthNetwork.LoginCenter.guestLogin().request(InternalGuestLoginCallback(fApiName, listener))
        }
    }

    private fun accountLogin(fApiName: String, listener: Auth.AuthLoginListener) {
        val intent = Intent()
        Handler(Looper.getMainLooper()).post {
            HiveUiActivity.launch(HiveActivity.recentActivity, intent, AccountLoginLifecycle(fApiName, listener, intent))
        }
    }

    /** Signs the stored account session in again, without UI. */
    private fun accountLoginCenter(fApiName: String, listener: Auth.AuthLoginListener) {
        AuthNetwork.LoginCenter.login().request {
            val did = Property.getValue(AuthKeys.DID)
            isLoginInProgress = false
            if (it.response.isSuccess && it.response.accountSessionkey.isNotBlank()) {
                Property.setValue(AuthKeys.ACCOUNT_SESSION_KEY, it.response.accountSessionkey)
                Property.writeProperties()
                loginType = Auth.LoginType.AUTO
                currentAccount = Auth.Account(it.response.accountVid, Property.getValue(SocialKeys.UID), did, it.response.accountSessionkey)
                onLoginFinish(ResultAPI(), Auth.LoginType.ACCOUNT, currentAccount, null, fApiName, listener)
            } else if (it.response.result.isSuccess) {
                // The stored account session no longer holds: the guest of the device signs in.
                Property.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
                Property.writeProperties()
                isLoginInProgress = true
                AuthNetwork.LoginCenter.guestLogin().request(InternalGuestLoginCallback(fApiName, listener))
            } else {
                onLoginFinish(ResultAPI(-5, ResultAPI.Code.AuthNetworkErrorLoginCenterLogin, "[Login] network error : ${it.response.result}"),
                    Auth.LoginType.ACCOUNT, null, null, fApiName, listener)
            }
        }
    }

    /** Signs in the account of the selected vid. */
    fun bindLogin(selectedVid: String, listener: Auth.AuthLoginListener) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        if (!initialized) {
            onLoginFail(ResultAPI(-7, ResultAPI.Code.AuthNotInitialized, "[bindLogin] Need initialize first."), Auth.LoginType.ACCOUNT, fApiName, listener)
            return
        }
        if (selectedVid.isBlank()) {
            onLoginFail(ResultAPI(-1, ResultAPI.Code.AuthInvalidParam, "[bindLogin] selectedVid is empty."), Auth.LoginType.ACCOUNT, fApiName, listener)
            return
        }
        isLoginInProgress = true
        requestUpdate(selectedVid, listener, fApiName)
    }

    fun requestUpdate(select: String, listener: Auth.AuthLoginListener, fApiName: String) {
        AuthNetwork.LoginCenter.update(select).request(RequestUpdateCallback(fApiName, listener))
    }

    fun showLoginSelection(currentVidData: Map<String, Any>, usedVidData: Map<String, Any>, listener: Auth.AuthLoginListener) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        val vids = listOfNotNull(currentVidData["vid"]?.toString(), usedVidData["vid"]?.toString())
        SocialHiveImpl.getProfiles(vids.toTypedArray(), LoginSelectionProfileListener(currentVidData, usedVidData, fApiName, listener))
    }

    fun onLoginFinish(result: ResultAPI, loginType: Auth.LoginType, currentAccount: Auth.Account?, usedAccount: Auth.Account?, fApiName: String?, listener: Auth.AuthLoginListener?) {
        if (result.isSuccess && currentAccount != null && loginType != Auth.LoginType.SELECT) {
            currentLoginVid = currentAccount.vid
            HiveLifecycle.onSignIn(currentAccount)
            if (Property.getValue(AuthKeys.AGREEMENT_LOG_PROPERTY) != AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED) {
                AuthNetwork.ActiveUser.agreement().request(SendAgreementLogCallback)
            }
        }
        LoggerImpl.apiCallbackLog(Auth.TAG, fApiName ?: "", result.toString())
        Handler(Looper.getMainLooper()).post {
            listener?.onAuthLogin(result, loginType, currentAccount, usedAccount)
        }
    }

    fun onLoginFail(result: ResultAPI, loginType: Auth.LoginType, fApiName: String?, listener: Auth.AuthLoginListener?) {
        onLoginFinish(result, loginType, null, null, fApiName, listener)
    }

    /** Ends the session at the login center, forgets it here, then reports. */
    fun logout(listener: Auth.AuthLogoutListener) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        if (!initialized) {
            onLogoutFinish(ResultAPI(-7, ResultAPI.Code.AuthNotInitialized, "[logout] Need initialize first."), fApiName, listener)
            return
        }
        AuthNetwork.LoginCenter.logout().request(LogoutCallback(fApiName, listener))
    }

    fun onLogoutFinish(result: ResultAPI, fApiName: String, listener: Auth.AuthLogoutListener?) {
        if (result.isSuccess) HiveLifecycle.onSignOut()
        LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
        Handler(Looper.getMainLooper()).post {
            listener?.onAuthLogout(result)
        }
    }

    /** Forgets the signed-in state kept in memory (the stored sessions stay). */
    fun memoryReset() {
        currentAccount = null
        loginType = null
        isLoginInProgress = false
        isInProgressInitialize = false
        isInProgressInitializeV1 = false
        isInProgressTerms = false
        recentSelectAccountUrl = null
        internalAfterAgreementListener = null
    }

    /** Keeps the module login's uid and session, here and where the login center's calls read them. */
    fun onC2SModuleLogin(uid: String?, did: String?, session: String?): Boolean {
        if (uid.isNullOrBlank() || session.isNullOrBlank()) return false
        peppermintCurrentUid = uid
        peppermintCurrentSession = session
        Property.setValue(SocialKeys.UID, uid)
        Property.setValue(SocialKeys.UID_SESSION_TOKEN, session)
        Property.writeProperties()
        LoggerImpl.d(Auth.TAG, "onC2SModuleLogin uid : $uid, did : $did")
        return true
    }

    // ---- emergency mode: a guest session made from the device's did (or a saved uid) ----

    fun setEmergencyMode(): Boolean = setEmergencyModeWithUid(null)

    fun setEmergencyModeWithUid(uid: String?): Boolean {
        val did = Property.getValue(AuthKeys.DID)
        if (did.isNullOrBlank()) return false
        if (!uid.isNullOrBlank()) Property.setValue(SocialKeys.UID, uid)
        Property.setValue(AuthKeys.ACCOUNT_VID, "")
        Property.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
        Property.writeProperties()
        loginType = Auth.LoginType.GUEST
        currentAccount = Auth.Account(Property.getValue(AuthKeys.GUEST_VID), uid, did, Property.getValue(AuthKeys.GUEST_SESSION_KEY))
        return true
    }

    fun setFacebookPermission(permission: List<String>) {
        facebookPermission = permission
    }

    // ---- maintenance, terms, adult confirm, permission view ----

    /** Asks the server for a notice; with isShow the notice is shown and the listener hears the button chosen. */
    fun checkMaintenance(isShow: Boolean, listener: Auth.AuthMaintenanceListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        AuthNetwork.ActiveUser.getNotice { notice, info ->
            if (info == null) {
                val result = if (notice.response.result.isSuccess) ResultAPI(-8, ResultAPI.Code.AuthServerResponseNotSuccessful, notice.response.error)
                    else ResultAPI(-5, ResultAPI.Code.AuthNetworkErrorMaintenance, notice.response.result.toString())
                LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
                Handler(Looper.getMainLooper()).post { listener?.onAuthMaintenance(result, Auth.AuthMaintenanceInfo()) }
                return@getNotice
            }
            if (!isShow || notice.response.notice_title.isBlank() && notice.response.notice_message.isBlank()) {
                Handler(Looper.getMainLooper()).post { listener?.onAuthMaintenance(ResultAPI(), info) }
                return@getNotice
            }
            val model = MaintenanceDialog.MaintenanceModel(
                info.title, info.message, null, info.button,
                MaintenanceDialog.MaintenanceActionType.findValue(info.action?.value ?: 2) ?: MaintenanceDialog.MaintenanceActionType.EXIT,
                info.url, info.remainingTime,
                exButtons = info.exButtons?.map { MaintenanceDialog.MaintenanceExtraButton(MaintenanceDialog.MaintenanceActionType.findValue(it.action?.value ?: 3), it.url, it.button) },
                dialogType = MaintenanceDialog.MaintenanceDialogType.DEFAULT
            )
            Handler(Looper.getMainLooper()).post {
                HiveUiActivity.launch(HiveActivity.recentActivity, object : OnActivityLifecycle() {
                    lateinit var dialog: MaintenanceDialog
                    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                        super.onCreate(activity, savedInstanceState)
                        dialog = MaintenanceDialog(activity, model, object : MaintenanceDialog.OnDismissListener {
                            override fun onDismiss(dialog: android.content.DialogInterface?) {
                                activity.finish()
                                listener?.onAuthMaintenance(ResultAPI(), info)
                            }

                            override fun onDismissWithButtonAction(dialog: android.content.DialogInterface, buttonAction: MaintenanceDialog.MaintenanceActionType) {
                                activity.finish()
                                info.action = Auth.AuthMaintenanceActionType.findValue(buttonAction.getValue()) ?: info.action
                                listener?.onAuthMaintenance(ResultAPI(), info)
                            }
                        })
                        dialog.show()
                    }

                    override fun onDestroy(activity: Activity) {
                        if (!isCalledFinish()) dialog.dismiss()
                        super.onDestroy(activity)
                    }
                })
            }
        }
    }

    /** After initialize: a notice the server has is shown. */
    fun checkMaintenance() {
        checkMaintenance(true, null)
    }

    fun showTerms(listener: Auth.AuthShowTermsListener) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        if (isInProgressTerms) {
            listener.onAuthShowTerms(ResultAPI(-3, ResultAPI.Code.AuthInProgress, "[showTerms] is in progress."))
            return
        }
        isInProgressTerms = true
        val reviewUrl = Property.getValue(AuthKeys.AGREEMENT_REVIEW_URL) ?: ""
        HiveUiActivity.launch(HiveActivity.recentActivity, TermsLifecycle(reviewUrl, listener, fApiName))
    }

    fun showAdultConfirm(listener: Auth.AuthAdultConfirmListener) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        HiveUiActivity.launch(HiveActivity.recentActivity, AdultConfirmLifecycle(fApiName, listener))
    }

    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        PermissionImpl.requestPermissionViewData(AuthImplPermissionViewDataListener(fApiName, listener))
    }

    // ---- activity lifecycle (forwarded by HiveSdkLifecycle) ----

    fun onStart(activity: Activity) {
        AuthVerifier.startSession(false)
    }

    fun onStop(activity: Activity) {
        AuthVerifier.endSession()
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    }
}
