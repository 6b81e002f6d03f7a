/*
 * Runs the account side of the SDK for the whole process: setup, sign-in (by provider, guest,
 * saved player or auth key), connecting and disconnecting providers, conflict handling, sign-out,
 * player deletion, and the profile, inquiry, terms, agreement and maintenance screens. The
 * object's fields hold one shared state: isSetup, isInProgressSign, playerInfo,
 * recentConflictPlayerInfo, recentCustomSignInAuthKey and idpList. Most public entry points check
 * their guards, set isInProgressSign, and hand off to AuthV4Network or a provider adapter with a
 * callback object. The onXxxFinish methods then post the result to the caller's listener on the
 * main looper. Setup runs as AuthV4SetupCoroutine on setupScope, which drives the process* helpers
 * in order and ends in onSetupFinish or onSetupFail. The suspend overloads wrap the listener
 * versions with suspendCoroutine.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.widget.Toast
import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4CheckProviderListener
import com.galvivo.AuthV4.AuthV4ConnectListener
import com.galvivo.AuthV4.AuthV4DisconnectListener
import com.galvivo.AuthV4.AuthV4GetHiveTalkPlusLoginTokenListener
import com.galvivo.AuthV4.AuthV4GetProfileListener
import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.AuthV4.AuthV4MaintenanceListener
import com.galvivo.AuthV4.AuthV4ProviderFriendsListener
import com.galvivo.AuthV4.AuthV4ShowTermsListener
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.AuthV4SignOutListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.AuthV4.ProviderType.APPLE
import com.galvivo.AuthV4.ProviderType.AUTO
import com.galvivo.AuthV4.ProviderType.FACEBOOK
import com.galvivo.AuthV4.ProviderType.GOOGLE
import com.galvivo.AuthV4.ProviderType.GUEST
import com.galvivo.AuthV4.ProviderType.HIVE
import com.galvivo.AuthV4.ProviderType.HUAWEI
import com.galvivo.AuthV4.ProviderType.QQ
import com.galvivo.AuthV4.ProviderType.SIGNIN_APPLE
import com.galvivo.AuthV4.ProviderType.VK
import com.galvivo.AuthV4.ProviderType.WECHAT
import com.galvivo.HiveActivity
import com.galvivo.Permission.PermissionViewDataListener
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code.AuthV4InProgress
import com.galvivo.ResultAPI.Code.AuthV4InvalidParam
import com.galvivo.ResultAPI.Code.AuthV4InvalidProviderType
import com.galvivo.ResultAPI.Code.AuthV4NeedSignIn
import com.galvivo.ResultAPI.Code.AuthV4NotInitialized
import com.galvivo.ResultAPI.Code.AuthV4ProviderAlreadyDisconnected
import com.galvivo.ResultAPI.Code.AuthV4SessionExist
import com.galvivo.ResultAPI.Code.AuthV4SessionNotExist
import com.galvivo.ResultAPI.Code.CommonLibraryMissing
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.auth.MaintenanceDialog.MaintenanceDialogType
import com.galvivo.auth.MaintenanceDialog.MaintenanceExtraButton
import com.galvivo.auth.MaintenanceDialog.MaintenanceModel
import com.galvivo.authv4.appupdate.AppUpdate
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderHive
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.base.EmulatorDetector
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Platform
import com.galvivo.core.StringUtil.toBase64Decode
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.module.interfaces.authv4.GoogleRecaptcha
import com.galvivo.permission.PermissionImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.authv4.Idp
import com.galvivo.protocol.provision.GetAgreement
import com.galvivo.protocol.provision.Integration
import com.galvivo.protocol.provision.MetadataInitInteraction
import com.galvivo.push.PushImpl
import com.galvivo.social.HiveGraph
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * # AuthV4Impl
 *
 * This class is a handling counterpart class to [AuthV4] api class.
 *
 * Holds one shared sign-in state for the process. Each entry point snapshots these fields and runs
 * the same guard order: listener, setup, in-progress, signed-in player.
 */
internal object AuthV4Impl: HiveAuthV4 {
    /**
     * The SupervisorJob is created once and shared by every coroutine launched with this context.
     * Because it is a supervisor, one failing child does not cancel the others.
     */
    val defaultDispatcher: CoroutineContext = Dispatchers.Default + SupervisorJob()
    /**
     * An IO-bound context with its own SupervisorJob, kept apart from defaultDispatcher so that
     * failures on one do not affect the other.
     */
    val ioDispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
    /**
     * setup() launches AuthV4SetupCoroutine in this scope, so the setup steps run on Default
     * threads rather than the caller's thread.
     */
    private val setupScope = CoroutineScope(defaultDispatcher)

    /**
     * Most listener results in this object are posted through this handler. Callers therefore get
     * them on the main thread, whichever thread the network or provider callback ran on.
     */
    val mainLooperHandler = Handler(Looper.getMainLooper())

    /**
     * Action string for the agreement flow, kept as a compile-time constant so other code can
     * match it exactly.
     */
    const val AUTHV4_AGREEMENT_ACTION = "com.galvivo.authv4.AUTHV4_AGREEMENT"

    var isInProgressSetup = false
    /**
     * Only onSetupFinish sets this to true, and only for a successful result. Nearly every public
     * API here reports AuthV4NotInitialized while it is false.
     */
    var isSetup = false
    /**
     * Works as a single-flight flag for sign-in, connect, disconnect, delete, sign-out and
     * conflict flows. Each entry point sets it just before handing off. onSignInFinish clears it
     * for failed results, and memoryReset clears it.
     */
    var isInProgressSign = false
    /**
     * Set by showTerms before it launches the terms UI. A second showTerms call made while it is
     * true is turned away at once.
     */
    var isInProgressTerms = false
    /**
     * When this is non-blank, the conflict APIs take the conflict provider from
     * customProviderInfoData, and a switch signs in again with this key instead of a provider
     * type.
     */
    var recentCustomSignInAuthKey: String? = null
    /**
     * Set by onSetupFinish to whether a cached player existed, and set to true by the offline
     * sign-in path. A successful sign-out and memoryReset set it back to false.
     */
    var isAutoSignIn = false

    /**
     * Receives the result of onSetupFinish and onSetupFail through a safe call, so while it is
     * null, setup results are dropped without any error.
     */
    var internalAuthV4SetupListener: AuthV4.AuthV4SetupListener? = null
    /**
     * setCheckProviderListener stores whatever it is given, including null, while
     * setProviderChangedListener refuses null.
     */
    private var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null


    /**
     * Builds a -9 AuthV4NeedSignIn result and hands it to the listener at once on the calling
     * thread, with no maintenance list.
     */
    private fun checkBlacklistError(
        message: String,
        tagAPI: String,
        listener: AuthV4MaintenanceListener
    ) {
        val error = ResultAPI(
            -9,
            ResultAPI.Code.AuthV4NeedSignIn,
            message
        )
        LoggerImpl.apiCallbackLog(AuthV4.TAG, tagAPI, error.toString())
        listener.onAuthV4Maintenance(error, null)
    }

    /**
     * Logs the result and forwards it unchanged on the calling thread, with a null maintenance
     * list.
     */
    private fun checkBlacklistSuccess(
        tagAPI: String,
        result: ResultAPI,
        listener: AuthV4MaintenanceListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, tagAPI, result.toString())
        listener.onAuthV4Maintenance(result, null)
    }

    /**
     * checkMaintenance's dismiss handling calls this after the dialogs close. It is already on the
     * main looper at that point, so it forwards without posting again.
     */
    private fun checkMaintenanceResult(
        tagAPI: String,
        result: ResultAPI,
        listener: AuthV4MaintenanceListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, tagAPI, result.toString())
        listener.onAuthV4Maintenance(result, null)
    }

    /**
     * Maps each enum value one to one. The when is used as an expression over an enum, so adding a
     * constant to AuthV4MaintenanceActionType stops compilation until a branch is added here.
     */
    private fun getMaintenanceActionType(type: AuthV4.AuthV4MaintenanceActionType): MaintenanceDialog.MaintenanceActionType {
        return when(type) {
            AuthV4.AuthV4MaintenanceActionType.UNDEFINED -> MaintenanceDialog.MaintenanceActionType.UNDEFINED
            AuthV4.AuthV4MaintenanceActionType.TIMEOVER -> MaintenanceDialog.MaintenanceActionType.TIMEOVER
            AuthV4.AuthV4MaintenanceActionType.OPEN_URL -> MaintenanceDialog.MaintenanceActionType.OPEN_URL
            AuthV4.AuthV4MaintenanceActionType.EXIT -> MaintenanceDialog.MaintenanceActionType.EXIT
            AuthV4.AuthV4MaintenanceActionType.DONE -> MaintenanceDialog.MaintenanceActionType.DONE
        }
    }

    /**
     * Compares what the detector finds now with the name and cause saved from the last run, and
     * sends an analytics log only when they differ. When logging is on, a detection is also shown
     * as a toast and its cause is copied to the clipboard.
     */
    fun checkEmulator() {
        val tag = "EmulatorDetector"
        val causeKey = "EmulatorCause"
        val savedEmulatorName = Property.INSTANCE.getValue(tag,"")
        val savedCause= Property.INSTANCE.getValue(causeKey,"")

        val activity = HiveActivity.getRecentActivity()
        val detector = EmulatorDetector(activity)
        try {
            val emulator = detector.checkEmulator()
            if (emulator != null && com.galvivo.Configuration.useLog) {
                Android.runOnMainThread {
                    Android.copyToClipboard(activity, tag, emulator.cause)
                    Toast.makeText(activity, emulator.emulatorName, Toast.LENGTH_LONG).show()
                }
            }

            // There are four cases: nothing saved but something detected stores and reports it;
            // something saved but nothing detected clears both values and reports the old name
            // with an empty cause; a different name replaces both values; the same name with a new
            // cause updates only the cause. Both empty, or both unchanged, sends nothing.
            if (savedEmulatorName.isEmpty() && emulator != null) {
                Property.INSTANCE.setValue(tag, emulator.emulatorName)
                Property.INSTANCE.setValue(causeKey, emulator.cause)
                AnalyticsImpl.sendClientEmulatorBaseDataLog(emulator.emulatorName, emulator.cause)
            } else if (savedEmulatorName.isNotEmpty() && emulator == null) {
                Property.INSTANCE.setValue(causeKey, "")
                AnalyticsImpl.sendClientEmulatorBaseDataLog(savedEmulatorName, "")
                Property.INSTANCE.setValue(tag, "")
            } else if (savedEmulatorName.isNotEmpty() && emulator != null) {
                if (savedEmulatorName != emulator.emulatorName) {
                    Property.INSTANCE.setValue(tag, emulator.emulatorName)
                    Property.INSTANCE.setValue(causeKey, emulator.cause)
                    AnalyticsImpl.sendClientEmulatorBaseDataLog(emulator.emulatorName, emulator.cause)
                } else if (savedCause != emulator.cause) {
                    Property.INSTANCE.setValue(causeKey, emulator.cause)
                    AnalyticsImpl.sendClientEmulatorBaseDataLog(savedEmulatorName, emulator.cause)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks AuthV4Network for the "GDPR" policy of the given player. GDPRAgreementCallback decides
     * when to invoke the callback.
     */
    fun checkGDPRAgreement(playerInfo: AuthV4.PlayerInfo, callback: () -> Unit) {
        AuthV4Network.getPolicy(playerInfo, "GDPR", GDPRAgreementCallback(callback))
    }

    /**
     * Returns work to be done later, not a result: callers post the Runnable to the main looper.
     * It reads maintenanceInfoList[index] only when it runs, so the index must still be valid
     * then. Every caller here passes 0 after checking that the list is not empty.
     * MaintenanceAppUpdateCallback receives the whole list and the index, so the chain can move on
     * to later entries.
     */
    fun createMaintenanceRunnable(index: Int, maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>, listener: MaintenanceDialog.OnDismissListener): Runnable {
        LoggerImpl.i(AuthV4.TAG, "[Setup : $index. process Maintenance : create Maintenance Runnable]")
        return Runnable {
            AppUpdate.launchAppUpdateFlow(
                AppUpdate.appUpdateType(maintenanceInfoList[index]),
                MaintenanceAppUpdateCallback(maintenanceInfoList, index, listener)
            )
        }
    }

    /**
     * Builds the account snapshot that HiveLifecycle receives. Before setup every field is null.
     * After setup vidType is "v4", and the player fields are filled only when a player is signed
     * in.
     */
    fun getAccountV4(): HiveLifecycle.HiveAccount {

        val accountV4: HiveLifecycle.HiveAccount = HiveLifecycle.HiveAccount()

        if (isSetup) {
            val iProviderType = "v4"
            accountV4.vidType = iProviderType
            val info = AuthV4Impl.playerInfo
            if (info != null) {
                // A playerId of 0 is treated as no player. For example, 0 gives a null vid, and
                // 1234 gives "1234".
                accountV4.vid = if (info.playerId == 0L) null else info.playerId.toString()
                accountV4.accessToken = info.playerToken
                accountV4.did = info.did
                // uid and uidSession come only from the HIVE entry of the player's provider data,
                // together with the provider's current user token.
                val data = info.providerInfoData[ProviderType.HIVE] as AuthV4.ProviderInfo?
                if (data != null) {
                    accountV4.uid = data.providerUserId
                    accountV4.uidSession = AuthV4ProviderHive.userToken
                }

                // A blank uid clears both uid and uidSession, so HiveLifecycle never sees a
                // session token without a user id.
                if (accountV4.uid.isNullOrBlank()) {
                    accountV4.uid = null
                    accountV4.uidSession = null
                }
            } else {
                accountV4.vid = null
                accountV4.accessToken = null
                accountV4.uid = null
                accountV4.did = null
                accountV4.uidSession = null
            }
        } else {
            // 셋업이 되기 전에는 v4 전용 accountInfo 값 null
            accountV4.vidType = null
            accountV4.vid = null
            accountV4.accessToken = null
            accountV4.uid = null
            accountV4.did = null
            accountV4.uidSession = null
        }
        return accountV4
    }

    /**
     * Logs the result, then calls the profile listener on the current thread with no profile list.
     */
    private fun getProfileResultA(
        tagAPI: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4GetProfileListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, tagAPI, result.toString())
        listener.onAuthV4GetProfile(result, null)
    }

    private fun getProfileResultB(
        tagAPI: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4GetProfileListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, tagAPI, result.toString())
        listener.onAuthV4GetProfile(result, null)
    }

    private fun getProfileResultC(
        tagAPI: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4GetProfileListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, tagAPI, result.toString())
        listener.onAuthV4GetProfile(result, null)
    }

    /**
     * Logs the result, then calls the friends listener on the current thread with the provider
     * type and no map.
     */
    private fun providerFriendsResultA(
        tagAPI: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        providerType: ProviderType
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, tagAPI, result.toString())
        listener.onGetProviderFriendsList(result, providerType, null)
    }

    private fun providerFriendsResultB(
        tagAPI: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        providerType: ProviderType
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, tagAPI, result.toString())
        listener.onGetProviderFriendsList(result, providerType, null)
    }

    private fun providerFriendsResultC(
        tagAPI: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        providerType: ProviderType
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, tagAPI, result.toString())
        listener.onGetProviderFriendsList(result, providerType, null)
    }


    /**
     * Runs on the worker thread started by getProviderFriendsList, so its blocking waits never
     * hold the caller. It first waits for ProviderFriendsCallback to fill mUids. It then sends one
     * getIdpUid request per uid, each after the previous one was answered. Finally it reports the
     * collected map. For example, three uids create a getProfileLatch of 3 and three requests in
     * sequence, and the listener is called once, on this worker thread.
     */
    private fun fetchProviderFriendsList(
        getProviderFriendsListLatch: CountDownLatch,
        mUids: Ref.ObjectRef<ArrayList<String>>,
        info: AuthV4.PlayerInfo,
        providerType: ProviderType,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        fApiName: String
    ) {

        try {
            LoggerImpl.w(AuthV4.TAG, " Wait Get Profiles..")
            // Interrupted waits here and below are only printed, so the method carries on with
            // whatever mUids holds.
            getProviderFriendsListLatch.await()

        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        if(mUids.element.isEmpty()) {
            LoggerImpl.w(AuthV4.TAG, " Get Profile mUids is empty")
            return
        }

        val uidMap = HashMap<String, Long>()
        val getProfileLatch = CountDownLatch(mUids.element.size)

        // AuthV4Network's callback counts down this shared latch when a single uid request
        // completes. A fresh latch is armed before every request, so each await waits for its own
        // answer.
        AuthV4Network.GetIdpUidCountDown.loopLatch = CountDownLatch(1)
        for (i in mUids.element.indices) {
            LoggerImpl.iL(AuthV4.TAG, " RUN Intenal playerGetIdpUid $i")
            LoggerImpl.iR(AuthV4.TAG, " RUN Intenal playerGetIdpUid")
            AuthV4Network.getIdpUid(info, providerType, mUids.element[i],
                ProviderFriendUidCallback(uidMap, fApiName, getProfileLatch))
            try {
                // wait until this uid request has been answered before sending the next one
                AuthV4Network.GetIdpUidCountDown.loopLatch?.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            if (i < mUids.element.size) {
                AuthV4Network.GetIdpUidCountDown.loopLatch = CountDownLatch(1)
            }
        }

        try {
            LoggerImpl.w(AuthV4.TAG, " playerGetIdpUid aWait Global? Latch ")
            // ProviderFriendUidCallback counts down getProfileLatch once for each uid, so this
            // returns only after every request has added its entry or finished.
            getProfileLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
       // Reports a default success result, with a map from friend uid strings to the Long values
       // that ProviderFriendUidCallback stored.
       listener.onGetProviderFriendsList(ResultAPI(), providerType, uidMap)
    }

    /**
     * Sends the connect request for a provider. InternalConnectCallback keeps the player snapshot,
     * the provider and the listener, and handles the server's answer.
     */
    fun internalConnect(localPlayerInfo: AuthV4.PlayerInfo, provider: AuthV4ProviderAdapter, fApiName: String, listener: AuthV4.AuthV4ConnectListener) {
        LoggerImpl.i(AuthV4.TAG, "[internalConnect]")

        AuthV4Network.connect(localPlayerInfo, provider, InternalConnectCallback(
            localPlayerInfo, provider, fApiName, listener))
    }

    /**
     * Sends an auth-key connect for the given player snapshot. connectWithAuthKey calls it after
     * setting isInProgressSign, and CustomConnectHandler finishes the flow.
     */
    private fun internalCustomConnect(localPlayerInfo: AuthV4.PlayerInfo, authKey: String, fApiName: String, listener: AuthV4.AuthV4ConnectListener) {
        LoggerImpl.i(AuthV4.TAG, "[internalCustomConnect]")

        AuthV4Network.customAuthConnect(localPlayerInfo, authKey, CustomConnectHandler(
            localPlayerInfo, fApiName, listener))
    }

    /**
     * Signs in with a custom auth key. player names the player to sign in as; the conflict-switch
     * path passes an empty string. CustomSignInHandler delivers the outcome.
     */
    fun internalCustomSignInProvider(authKey : String, player: String, fApiName: String, listener: AuthV4.AuthV4SignInListener) {
        LoggerImpl.i(AuthV4.TAG, "internalCustomSignInProvider")

        AuthV4Network.customAuthSignInIdp(authKey, player, CustomSignInHandler(
            fApiName, listener))
    }

    /**
     * The "bind" side of a conflict: the current player stays signed in, and selectIdp asks the
     * server to settle the conflicting provider onto it. SelectConflictHandler reports the
     * outcome.
     */
    private fun internalSelectConflictBind(localPlayerInfo: AuthV4.PlayerInfo, localRecentConflictPlayerInfo: AuthV4.PlayerInfo, conflictProviderInfo: AuthV4.ProviderInfo, fApiName: String, listener: AuthV4.AuthV4SignInListener) {
        LoggerImpl.i(AuthV4.TAG, "internalSelectConflictBind")

        AuthV4Network.selectIdp(
            localPlayerInfo,
            localRecentConflictPlayerInfo,
            conflictProviderInfo,
            SelectConflictHandler(
                conflictProviderInfo, fApiName, listener
            )
        )
    }

    /**
     * The "switch" side of a conflict: leave the current player and sign in as the one that owns
     * the conflicting provider. Each other provider of the current player is logged out, and the
     * conflict provider stays logged in for the sign-in that follows. For example, if the current
     * player has GOOGLE and FACEBOOK and the conflict is on FACEBOOK, only GOOGLE is logged out.
     */
    private fun internalSelectConflictSwitch(localPlayerInfo: AuthV4.PlayerInfo, conflictProviderInfo: AuthV4.ProviderInfo, customSignInAuthKey: String?, fApiName: String, listener: AuthV4.AuthV4SignInListener) {
        LoggerImpl.i(AuthV4.TAG, "internalSelectConflictSwitch")

        for (type in localPlayerInfo.providerInfoData.keys) {
            if (type == conflictProviderInfo.providerType)
                continue

            // Types with no adapter instance are skipped instead of failing the switch.
            val provider = AuthV4ProviderAdapter.getInstance(type) ?: continue
            provider.logout(LogoutCallback())
        }

        // The conflict state is cleared before signing in again, so a later conflict starts fresh.
        recentConflictPlayerInfo = null
        recentCustomSignInAuthKey = null

        // This calls the private signInProvider, which has no guards. That matters because
        // selectConflict has already set isInProgressSign, and the public signIn would turn the
        // call away. The new sign-in starts as soon as the logout calls return.
        if(customSignInAuthKey.isNullOrBlank()) {
            signInProvider(fApiName, conflictProviderInfo.providerType, listener)
        } else {
            internalCustomSignInProvider(customSignInAuthKey.toString(), "", fApiName, listener)
        }
    }

    /**
     * When a membership session is known, it is added to HiveGraph's default data under a fixed
     * key before the UI opens. The extras ask for a clear background and for the window to resize
     * when the keyboard shows. InquiryLifecycle reports back to the listener.
     */
    fun internalShowInquiry(fApiName: String, listener: AuthV4.AuthV4ShowInquiryListener) {
        val membershipId = AuthV4ProviderHive.getMembershipSession()

        if (membershipId != null)
            HiveGraph.addDefaultData("peppermint", membershipId)
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)
        intent.putExtra("hive_ui_activity_window_resize_on_keyboard", true)

        HiveUiActivity.launch(
            HiveActivity.getRecentActivity(),
            intent,
            InquiryLifecycle(
                fApiName,
                listener
            )
        )
    }

    /**
     * Same launch as internalShowInquiry, but ChatbotInquiryLifecycle also carries additionalInfo
     * into the chatbot screen.
     */
    fun internalShowChatbotInquiry(fApiName: String, additionalInfo: String, listener:AuthV4.AuthV4ShowChatbotInquiryListener) {
        val membershipId = AuthV4ProviderHive.getMembershipSession()

        if (membershipId != null)
            HiveGraph.addDefaultData("peppermint", membershipId)
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)
        intent.putExtra("hive_ui_activity_window_resize_on_keyboard", true)

        HiveUiActivity.launch(
            HiveActivity.getRecentActivity(),
            intent,
            ChatbotInquiryLifecycle(
                additionalInfo,
                fApiName,
                listener
            )
        )
    }



	
	/**
	 * Turns the listener API into a suspend call. suspendCoroutine may be resumed only once, so
	 * the listener must fire exactly one time; otherwise the caller stays suspended or the second
	 * resume throws.
	 */
	override suspend fun showMyInquiry(): ResultAPI {
	   return suspendCoroutine { cont ->
		  showMyInquiry("showMyInquiry") { resultAPI ->
			 cont.resume(resultAPI)
		  }
	   }
	}

	/**
	 * Suspend form of the activity-specific showProfile. It resumes with whatever result the
	 * listener gets, including any guard failure.
	 */
	override suspend fun showProfile(activity: Activity, targetPlayerId: Long): ResultAPI
			= suspendCoroutine { cont ->
	
	   val fApiName = "showProfile"
		showProfile(fApiName, activity, targetPlayerId) { resultAPI ->
		   cont.resume(resultAPI)
		}
	}

	/**
	 * Uses the caller's activity when every check passes. Otherwise the private overload sends the
	 * call to showProfile(playerId, listener).
	 */
	override fun showProfile(activity: Activity, targetPlayerId: Long, callback: AuthV4.AuthV4ShowProfileListener) {
	   val fApiName = "showProfile(Callback)"
	   showProfile(fApiName, activity, targetPlayerId, callback)
	}

	/**
	 * Adapts a lambda to the listener interface and goes through the public showMyInquiry. That
	 * function works out its own API name for logs, so fApiName appears only in the log line here.
	 */
	private fun showMyInquiry(fApiName: String, callback: (ResultAPI) -> Unit) {
	   LoggerImpl.i(AuthV4.TAG, "[$fApiName]")
	   showMyInquiry(object : AuthV4.AuthV4ShowMyInquiryListener {
		  override fun onAuthV4ShowMyInquiry(result: ResultAPI) = callback(result)
	   })
	}

	/**
	 * Wraps the lambda in a listener and sends it through the private routing overload below.
	 */
	private fun showProfile(fApiName: String, activity: Activity, targetPlayerId: Long, callback: (ResultAPI) -> Unit) =
	   showProfile(fApiName, activity, targetPlayerId, object : AuthV4.AuthV4ShowProfileListener {
		  override fun onAuthV4ShowProfile(result: ResultAPI) = callback(result)
	   })

	/**
	 * Shows the profile on the given activity. A call that fails a check of
	 * showProfile(playerId, listener), or needs its Hive session fetch first, goes through that
	 * function instead, which reports the failure or shows on the recent activity.
	 */
	private fun showProfile(fApiName: String, activity: Activity, targetPlayerId: Long, listener: AuthV4.AuthV4ShowProfileListener) {
	   val curPlayerInfo = playerInfo
	   // Any failed condition, or a linked HIVE provider with no user token yet, sends the call to
	   // the public showProfile. That function reports the failure, or fetches the session first.
	   // For example, targetPlayerId 0 ends with AuthV4InvalidParamPlayerID from that function.
	   if (!isSetup || curPlayerInfo == null || targetPlayerId <= 0 ||
		  (curPlayerInfo.providerInfoData[AuthV4.ProviderType.HIVE] != null && AuthV4ProviderHive.userToken.isNullOrBlank())) {
		  showProfile(targetPlayerId, listener)
	   } else {
		  internalShowProfile(fApiName, activity, curPlayerInfo, targetPlayerId, listener)
	   }
	}
	
	/**
	 * Calls internalSignInGuest directly, so it skips signIn's setup, in-progress and
	 * saved-session checks. Only the result is returned; the player info from the listener is
	 * dropped.
	 */
	override suspend fun signInGuest(strReCaptchaToken: String?): ResultAPI?
			= suspendCoroutine { cont ->
	   internalSignInGuest("signInGuest", strReCaptchaToken) { resultAPI, _ ->
		  cont.resume(resultAPI)
	   }
	}
	
	/**
	 * Also bypasses signIn's guards and goes straight to the network guest sign-in.
	 */
	override fun signInGuest(strReCaptchaToken: String?, callback: AuthV4.AuthV4SignInListener) {
	   internalSignInGuest("signInGuest(Callback)", strReCaptchaToken, callback)
	}
	
	/**
	 * A null player id asks for a plain provider sign-in. No guards run before the network call.
	 */
	override suspend fun signInProvider(providerAdapter: AuthV4ProviderAdapter): ResultAPI?
			= suspendCoroutine { cont ->
	   internalSignInProvider(providerAdapter, null, "signInProvider") { resultAPI, _ ->
			cont.resume(resultAPI)
		}
	}
	
	/**
	 * Callback form of signInProvider. Like the suspend form, it skips the guards in signIn.
	 */
	override fun signInProvider(providerAdapter: AuthV4ProviderAdapter, callback: AuthV4.AuthV4SignInListener) {
	   internalSignInProvider(providerAdapter, null, "signInProvider(Callback)", callback)
	}
	
	/**
	 * runBlocking blocks the calling thread until the listener fires. Results that onSignInFinish
	 * posts to the main looper cannot arrive while the main thread is blocked here, so this has to
	 * be called from a worker thread.
	 */
	@Throws(RuntimeException::class)
	override fun signInProviderWithPlayer(providerAdapter: AuthV4ProviderAdapter, strPlayerId: String?): ResultAPI? = runBlocking {
	   suspendCoroutine { cont ->
		  internalSignInProvider(providerAdapter, strPlayerId, "signInProviderWithPlayer") { resultAPI, _ ->
			 cont.resume(resultAPI)
		  }
	   }
	}
	
	/**
	 * Callback form that signs in with a provider and a player id, without blocking the caller.
	 */
	override fun signInProviderWithPlayer(providerAdapter: AuthV4ProviderAdapter, strPlayerId: String?, listener: AuthV4.AuthV4SignInListener) {
	   internalSignInProvider(providerAdapter, strPlayerId, "signInProviderWithPlayer(Callback)", listener)
	}
	
	/************************************ Implements ************************************/
	
	internal fun internalShowMyInquiry(fApiName: String, listener: AuthV4.AuthV4ShowMyInquiryListener) {
	   val uid: String? = AuthV4ProviderHive.getMembershipSession()
	   if (uid != null) {
		  HiveGraph.addDefaultData("peppermint", uid)
	   }
	   
	   val activity = HiveActivity.getRecentActivity()
	   val intent = Intent().apply {
		  putExtra("hive_ui_clear_background", true)
		  putExtra("hive_ui_activity_window_resize_on_keyboard", true)
	   }
	   HiveUiActivity.launch(activity, intent, MyInquiryLifecycle(fApiName, listener))
	}
	
	/**
	 * Builds the device and player fields as JSON and passes the text to ShowProfileLifecycle
	 * along with the target player id. The DID comes from stored properties, not from
	 * curPlayerInfo. The provider user id and session key may be null when HIVE is not linked.
	 */
	internal fun internalShowProfile(fApiName: String,
									 activity: Activity,
									 curPlayerInfo: AuthV4.PlayerInfo,
									 targetPlayerId: Long,
									 listener: AuthV4.AuthV4ShowProfileListener) {
	   val gdid = Property.INSTANCE.getValue(AuthV4Keys.DID)
	   val providerId = (curPlayerInfo.providerInfoData[AuthV4.ProviderType.HIVE] as AuthV4.ProviderInfo?)?.providerUserId
	   val sessionKey = AuthV4ProviderHive.userToken
	   
	   val json = JSONObject()
	   try {
		  put(json, KEY_appid, ConfigurationImpl.getAppId())
		  put(json, KEY_did, gdid)
		  // The same literal SDK version is also sent by showSignIn and showConflictSelection, so
		  // all three must change together.
		  put(json, KEY_sdk_version, "4.24.3.0")
		  put(json, KEY_os_version, Android.osVersion)
		  put(json, KEY_os_api_level, Android.osVersionCode.toString())
		  put(json, KEY_os, Platform.getPlatform())
		  put(json, KEY_device_model, Android.deviceModel)
		  put(json, KEY_country, Android.country)
		  put(json, KEY_game_language, ConfigurationImpl.getHiveLanguage())
		  put(json, KEY_player_id, curPlayerInfo.playerId)
		  put(json, KEY_authorization, curPlayerInfo.playerToken)
		  put(json, KEY_user_id, providerId)
		  put(json, KEY_session_key, sessionKey)
		  put(json, KEY_is_ingame, "Y")
		  put(json, KEY_is_gpg_emulator, Android.isGPGEmulator)
	   }
	   
	   catch (e: Exception) {
		  // If any field cannot be put, the listener gets AuthV4JsonException on the main looper
		  // and no UI is launched.
		  LoggerImpl.w(AuthV4.TAG, "[showProfile] invalid post data. $e")
		  val resultAPI = ResultAPI(-1, ResultAPI.Code.AuthV4JsonException, "[showProfile] invalid post data. $e")
		  mainLooperHandler.post {
			 LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
			 listener.onAuthV4ShowProfile(resultAPI)
		  }
		  return
	   }
	   val data = json.toString()
	   val intent = Intent()
	     .apply { putExtra("hive_ui_clear_background", true) }
	   HiveUiActivity.launch(activity, intent, ShowProfileLifecycle(targetPlayerId, data, curPlayerInfo, fApiName, listener))
	}
	
	/**
	 * strReCaptchaToken may be null; signIn passes null when no reCAPTCHA module is present and
	 * reCAPTCHA isn't required.
	 */
	internal fun internalSignInGuest(fApiName: String, strReCaptchaToken: String?, listener: AuthV4.AuthV4SignInListener) {
	   LoggerImpl.i(AuthV4.TAG, "internalSignInGuest")
	   AuthV4Network.signIn(strReCaptchaToken, SignInGuestCallback(fApiName, listener))
	}
	
	/**
	 * Handles AUTO sign-in from the player saved on disk. If the saved data cannot be read, it is
	 * wiped and the call fails. If the device is offline, offline mode is on, and the offline
	 * marker matches the saved player id, the sign-in finishes locally. Otherwise the saved player
	 * is checked with the server.
	 */
	private fun internalSignInPlayer(fApiName: String, listener: AuthV4.AuthV4SignInListener) {
	   LoggerImpl.i(AuthV4.TAG, "internalSignInPlayer")
	   
	   val savedPlayerInfoStr = Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
	   val savedPlayerInfo = AuthV4.PlayerInfo.deserialize(savedPlayerInfoStr)
	   // Storing an empty string makes later reads of the session deserialize to null too. Going
	   // through onSignInFinish's failure branch clears isInProgressSign.
	   if (savedPlayerInfo == null) {
		  Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
		  Property.INSTANCE.writeProperties()
		  onSignInFinish(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidSavedPlayerInfo, "invalid param (not exist saved player info."), null, fApiName, listener)
		  return
	   }
	   
	   val savedPlayerId = Property.INSTANCE.getValue(AuthV4Keys.OFFLINE_AUTHV4_SIGN_IN_FINISH)
	   // For example, marker "1234" with a saved playerId of 1234, while offline with offline mode
	   // on, signs in locally. An empty marker, or a working network, leads to the server call.
	   if (!HiveLifecycle.getNetworkAvailable() && Configuration.isOfflineMode && savedPlayerId == savedPlayerInfo.playerId.toString()) {
		  LoggerImpl.i(AuthV4.TAG, "[onSignInFinish. Activate Offline Mode.")
		  
		  // Assigning playerInfo goes through its setter, which merges provider types into idpList
		  // and pushes the account to HiveLifecycle before onSignIn is told.
		  playerInfo = savedPlayerInfo
		  isInProgressSign = false
		  isAutoSignIn = true
		  HiveLifecycle.onSignIn(getAccountV4())
		  
		  mainLooperHandler.post {
			 LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, ResultAPI().toString())
			 listener.onAuthV4SignIn(ResultAPI(), savedPlayerInfo)
		  }
		  return
	   }
	   // After the marker is cleared, the offline shortcut above cannot match again until
	   // something stores a player id in it, because a Long never prints as an empty string.
	   Property.INSTANCE.setValue(AuthV4Keys.OFFLINE_AUTHV4_SIGN_IN_FINISH, "")
	   Property.INSTANCE.writeProperties()
	   
	   AuthV4Network.signInPlayer(savedPlayerInfo, SignInPlayerCallback(savedPlayerInfo, fApiName, listener))
	}
	
	/**
	 * Starts the server sign-in for an adapter. strPlayerId is null for a plain sign-in.
	 * SignInProviderCallback receives the adapter and the listener.
	 */
	internal fun internalSignInProvider(providerAdapter: AuthV4ProviderAdapter, strPlayerId: String?, fApiName: String, listener: AuthV4.AuthV4SignInListener) {
	   LoggerImpl.i(AuthV4.TAG, "internalSignInProvider")
	   AuthV4Network.signInIdp(providerAdapter, strPlayerId, SignInProviderCallback(providerAdapter, fApiName, listener))
	}
	
	/**
	 * Returns true only when the metadata's top-level is_recaptcha is "1" and some entry of
	 * recaptcha_info_list has recaptcha_type "v3_app" with its own is_recaptcha "1". For example,
	 * a top level of "1" with entries [v2 "1", v3_app "1"] returns true at the second entry. A top
	 * level of "0" returns false without reading the list. Null metadata or any parsing error also
	 * gives false.
	 */
	private fun isRecaptchaEnable(): Boolean {
	   val metadata: JSONObject? = Configuration.metaData
	   if (metadata != null) {
		  try {
			 val recaptchaEnable = metadata.optString("is_recaptcha")
			 if (recaptchaEnable == "1") {
				val recaptchaInfoList: JSONArray? = metadata.optJSONArray("recaptcha_info_list")
				if (recaptchaInfoList != null) {
				   for (i in 0 until recaptchaInfoList.length()) {
					  val recaptchaInfo: JSONObject? = recaptchaInfoList.optJSONObject(i)
					  if (recaptchaInfo != null) {
						 val recaptchaType = recaptchaInfo.optString("recaptcha_type")
						 val recaptchaActive = recaptchaInfo.optString("is_recaptcha")
						 if (recaptchaType == "v3_app" && recaptchaActive == "1") {
							LoggerImpl.d(AuthV4.TAG,"isRecaptchaEnable: " + true)
							return true
						 }
					  }
				   }
				}
			 }
		  } catch (t: Throwable) {
			 LoggerImpl.w(AuthV4.TAG,"isRecaptchaEnable exception: $t")
		  }
	   }
	   LoggerImpl.d(AuthV4.TAG,"isRecaptchaEnable: " + false)
	   return false
	}

	// Agree 받지 않고 다른 로직들 모두 Skip ..
	internal fun onAgreementFail(resultAPI: ResultAPI) {
	   LoggerImpl.i(AuthV4.TAG, "[Setup 6. Agreement Fail, Skip all processes remained]")
	   if (!ConfigurationImpl.isAgreementDetermineBaseAccount()) {
		  onSetupFail(resultAPI)
	   }
	}
	
	/**
	 * Finishes the agreement step of setup. It finds the "terms" entry for the current country and
	 * reads the base64 JSON in its scheme's "agreement" parameter. From that JSON it takes the
	 * under-13 age gate and the privacy_list flags for device identifiers. It then resumes the
	 * setup coroutine with true, whatever the parsing outcome.
	 */
	private fun onAgreementFinish(agreementJsonArray: JSONArray, cont: CancellableContinuation<Boolean>) {
	   LoggerImpl.i(AuthV4.TAG, "[Setup. save privacy list (age_gate_u13) & initialize 3rd party tracker]")

	   AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.AGREEMENT_POPUP)
	   
	   val hiveCountry = ConfigurationImpl.getHiveCountry()
	   var recentSchemeUriString: String? = null
	   for (i in 0 until agreementJsonArray.length()) {
		  val agreementJson = agreementJsonArray.optJSONObject(i) ?: continue
		  // The first terms entry whose country matches wins. Entries that are not JSON objects
		  // are skipped.
		  if (agreementJson.optString("type") == "terms" && agreementJson.optString("country") == hiveCountry) {
			 recentSchemeUriString = agreementJson.optString("scheme")
			 break
		  }
	   }
	   
	   if (!recentSchemeUriString.isNullOrBlank()) {
		  try {
			 val schemeUri = Uri.parse(recentSchemeUriString)
			 // A missing "agreement" parameter gives null here, which reaches the throw below.
			 // That exception and any decode or JSON error are caught and only logged.
			 val agreementStr: String? = schemeUri.getQueryParameter("agreement")?.toByteArray()?.toBase64Decode(4)?.toString(Charset.forName("UTF-8"))
			 if (agreementStr != null) {
				val agreementJson = JSONObject(agreementStr)
				LoggerImpl.dL(AuthV4.TAG, "[Setup. Agreement Scheme ($hiveCountry) ] : \n${agreementJson.toString(4)}\n")
				LoggerImpl.dR(AuthV4.TAG, "[Setup. Agreement Scheme ($hiveCountry) ]")
				val agreementJsonItem = agreementJson.optJSONObject("item")
				// This step only ever turns the age gate on. An item without age_gate_u13 == 1
				// leaves the earlier setting as it was.
				if (agreementJsonItem?.optInt("age_gate_u13") == 1) {
				   ConfigurationImpl.setAgeGateU13(true)
				}
				agreementJsonItem?.run {
				   val privacyListObj = this.optJSONObject("privacy_list")
				   privacyListObj?.run {
					  // Writes the ten identifier flags into the map from Android.getHwIds(). Each
					  // flag is false unless privacy_list sets it to true.
					  Android.getHwIds().run {
						 put("androidId", privacyListObj.optBoolean("androidId", false))
						 put("imei", privacyListObj.optBoolean("imei", false))
						 put("advertisingId", privacyListObj.optBoolean("advertisingId", false))
						 put("isLimitAdTracking", privacyListObj.optBoolean("isLimitAdTracking", false))
						 put("vendorId", privacyListObj.optBoolean("vendorId", false))
						 put("deviceToken", privacyListObj.optBoolean("deviceToken", false))
						 put("deviceModel", privacyListObj.optBoolean("deviceModel", false))
						 put("mdn", privacyListObj.optBoolean("mdn", false))
						 put("mcc", privacyListObj.optBoolean("mcc", false))
						 put("mnc", privacyListObj.optBoolean("mnc", false))
						 LoggerImpl.dL(AuthV4.TAG, "Setup. save privacy list : \n${this}")
						 LoggerImpl.dR(AuthV4.TAG, "Setup. save privacy list")
					  }
				   }
				}
			 }
			 else {
				throw Exception("onAgreementFinish, Query Parameter 'agreement' is empty.")
			 }
		  } catch (e: Exception) {
			 LoggerImpl.w(AuthV4.TAG, "[Setup. onAgreementFinish exception]\n" + "    Target Scheme : $recentSchemeUriString\n" + "    $e\n")
		  }
	   }
	   
	   // The isActive check keeps the continuation from being resumed after it was cancelled or
	   // already resumed.
	   if (cont.isActive) {
		  cont.resume(true)
	   }
	}
	
	/**
	 * Used when no agreement UI is shown. It rebuilds the agreements from what was stored earlier,
	 * so the terms scheme can still be read. A missing, blank or unreadable stored value becomes
	 * an empty array.
	 */
	private fun onAgreementNotShowFinish(cont: CancellableContinuation<Boolean>) {
	   var agreementJsonArrayLocalSaved: JSONArray? = null
	   Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)?.run {
		  if (this.isNotBlank()) {
			 try {
				agreementJsonArrayLocalSaved = JSONArray(this)
			 }
			 catch (e: Exception) {
				agreementJsonArrayLocalSaved = JSONArray()
			 }
		  }
		  else {
			 agreementJsonArrayLocalSaved = JSONArray()
		  }
	   }
	   onAgreementFinish(agreementJsonArrayLocalSaved ?: JSONArray(), cont)
	}
	
	/**
	 * Merges what the agreement UI returned into the stored agreement array, forwards any push
	 * consent, marks agreement as done, and then runs onAgreementFinish. A null list skips the
	 * merge but still sets AGREEMENT_AGREED_EVER.
	 */
	internal fun onAgreementUiResult(agreementList: ArrayList<Agreement>?, cont: CancellableContinuation<Boolean>) {
	   LoggerImpl.d(AuthV4.TAG, "[Setup. on agreement result & finish}")
	   
	   val localSavedAgreeStr: String? = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
	   val agreementJsonArrayLocalSaved: JSONArray = if (!localSavedAgreeStr.isNullOrBlank()) {
		  try {
			 JSONArray(localSavedAgreeStr)
		  } catch (e: Exception) {
			 JSONArray()
		  }
	   } else {
		  JSONArray()
	   }
	   
	   if (agreementList != null) {
		  try {
			 var hasValidAgree = false
			 agreementList.forEach {
				LoggerImpl.dL(AuthV4.TAG, "[onAgreementResult] $it")
				// An agreement counts when it has a type or a scheme. Each one that counts is
				// rebuilt with the current app version, device number, language and game language.
				if (!it.type.isNullOrBlank() || !it.scheme.isNullOrBlank()) {
				   val jsonObject = JSONObject()
				   put(jsonObject, KEY_type, it.type)
				   put(jsonObject, KEY_scheme, it.scheme)
				   put(jsonObject, KEY_app_version, Android.appVersion)
				   put(jsonObject, KEY_mdn, Android.mobileDeviceNumber)
				   put(jsonObject, KEY_country, it.country)
				   put(jsonObject, KEY_language, Android.language)
				   put(jsonObject, KEY_game_language, ConfigurationImpl.getHiveLanguage())
				   var added = false
				   // Records are matched by type; for terms the country must match as well. A
				   // match is replaced in place, and anything else is appended. For example, if
				   // stored [terms/KR] gets terms/US, the result is [terms/KR, terms/US]. A
				   // privacy record would replace the stored privacy record.
				   for (i in 0 until agreementJsonArrayLocalSaved.length()) {
					  val optJsonObj = agreementJsonArrayLocalSaved.optJSONObject(i)
					  if (optJsonObj != null && optJsonObj.optString("type") == it.type) {
						 // terms case 에만 country 별 데이터 다를 수 있음.
						 if ("terms" != it.type) {
							agreementJsonArrayLocalSaved.put(i, jsonObject)
							added = true
							break
						 } else if (optJsonObj.optString("country") == it.country) {
							agreementJsonArrayLocalSaved.put(i, jsonObject)
							added = true
							break
						 }
					  }
				   }
				   if (!added) {
					  agreementJsonArrayLocalSaved.put(jsonObject)
				   }
				   hasValidAgree = true
				   
				   try {
					  // 1. '동의' 처리와 무관하게 scheme parsing 이 필요함.
					  var agreementScheme: JSONObject? = null
					  val schemeUri = Uri.parse(it.scheme)
					  schemeUri.getQueryParameter("agreement")?.toByteArray()?.toBase64Decode()?.run {
						 agreementScheme = JSONObject(this.toString(Charset.forName("UTF-8")))
					  }
					  
					  // 2. 본인 push가 있을 경우, 동의 여부와 무관하게 결과는 항상 전달한다.
					  agreementScheme?.optJSONObject("item")?.run {
						 if (has("push")) {
							val isAgreePush = optBoolean("push", false)
							val isNightAgreePush = optBoolean("night_push", false)
							// The consent is sent with the agreement's show flag. When "push" or
							// "night_push" is missing, it counts as false.
							PushImpl.onAgreement(it.show, Push.RemotePush(isAgreePush, isNightAgreePush))
						 }
					  }
				   } catch (e: Exception) {
					  LoggerImpl.i(AuthV4.TAG, "AUTHV4_AGREEMENT_REQUEST scheme parsing failed. - $e")
				   }
				}
			 }
			 
			 // The merged array is saved only when at least one record was built. Clearing the
			 // sent-player list and the sent-before-login flag makes the agreement count as not
			 // yet sent.
			 if (agreementJsonArrayLocalSaved.length() > 0 && hasValidAgree) {
				Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_AGREED_DATA, agreementJsonArrayLocalSaved.toString())
				Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST, "")
				Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "false")
				Property.INSTANCE.writeProperties()
				LoggerImpl.d(AuthV4.TAG, "AUTHV4_AGREEMENT_REQUEST added.")
			 } else {
				LoggerImpl.w(AuthV4.TAG, "AUTHV4_AGREEMENT_REQUEST in onAgreementResult, agreement JsonArray length is ZERO")
			 }
			 
		  } catch (e: Exception) {
			 LoggerImpl.w(AuthV4.TAG, "AUTHV4_AGREEMENT_REQUEST exception in onAgreementResult: $e")
		  }
	   }
	
	   // This is set even when nothing was merged. processAgreement reads it together with
	   // AGREEMENT_AGREED_DATA.
	   Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_AGREED_EVER, "true")
	   Property.INSTANCE.writeProperties()
	   
	   onAgreementFinish(agreementJsonArrayLocalSaved, cont)
	}


    //
    // 이하 callback from coroutine
    //
    internal fun onCheckProviderFinish(result: ResultAPI, providerInfo: AuthV4.ProviderInfo?, fApiName: String, listener: AuthV4.AuthV4CheckProviderListener?) {
        // Logs the result, then posts it to the listener, if there is one, on the main looper.
        LoggerImpl.iL(AuthV4.TAG, "onConnectFinish - \nresult: $result\nproviderInfo: $providerInfo")
        LoggerImpl.iL(AuthV4.TAG, "onConnectFinish")
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener?.onDeviceProviderInfo(result, providerInfo)
        }
    }

    /**
     * On a successful connect with a signed-in player, this first fetches the current player's
     * profile; ConnectFinishProfileListener answers the caller after that. Any failure, or a
     * missing player, is posted straight to the listener with the conflict player. For example, a
     * -1 AuthV4ProviderAlreadyConnected result is posted at once with a null conflict player.
     */
    internal fun onConnectFinish(connectResult: ResultAPI , conflictPlayer: AuthV4.PlayerInfo?, fApiName: String, listener: AuthV4.AuthV4ConnectListener?) {
        LoggerImpl.iL(AuthV4.TAG, "onConnectFinish - \nresult: $connectResult\nconflictPlayer: $conflictPlayer")
        LoggerImpl.iR(AuthV4.TAG, "onConnectFinish - \nresult: $connectResult\nconflictPlayer: ${conflictPlayer?.playerId}")
        val currentPlayerInfo = AuthV4Impl.playerInfo
        if (connectResult.isSuccess && currentPlayerInfo != null) {
            val playerIdList = arrayListOf<Long>().apply { add(currentPlayerInfo.playerId) }
            // getProfile has no in-progress check, so it can run in the middle of a connect flow.
            AuthV4Impl.getProfile(playerIdList, ConnectFinishProfileListener(currentPlayerInfo, fApiName, connectResult, listener, conflictPlayer))
        } else {
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, connectResult.toString())
                listener?.onAuthV4Connect(connectResult, conflictPlayer)
            }
        }
    }

    /**
     * Posts the disconnect result on the main looper. isInProgressSign is not changed here.
     */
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
    internal var idpList = arrayListOf<AuthV4.ProviderType>()        // 로그인 provider list

    /**
     * Used when a maintenance dialog ends setup. The button the user pressed decides the failure
     * code.
     */
    internal fun onMaintenanceFail(buttonAction: MaintenanceDialog.MaintenanceActionType) {
        LoggerImpl.i(AuthV4.TAG, "[Setup 3, 5 or 10. Maintenance Fail, Skip all processes remained]")
        onSetupFail(maintenanceResult(buttonAction))
    }

    /**
     * DONE maps to a code-0 AuthV4MaintenanceActionDone result. TIMEOVER, OPEN_URL and EXIT map to
     * their own -17 exit codes, and UNDEFINED falls through to the default -17 exit code. For
     * example, EXIT gives (-17, AuthV4MaintenanceActionExit_DoExit).
     */
    private fun maintenanceResult(buttonAction: MaintenanceDialog.MaintenanceActionType): ResultAPI {
        return when(buttonAction) {
            MaintenanceDialog.MaintenanceActionType.TIMEOVER -> ResultAPI(-17, ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit, "")        // 점검 시간 후 게임 종료
            MaintenanceDialog.MaintenanceActionType.OPEN_URL -> ResultAPI(-17, ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit, "")    // 사용자 open url 선택 후 게임 종료
            MaintenanceDialog.MaintenanceActionType.EXIT -> ResultAPI(-17, ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, "")          // 사용자 exit 버튼 선택 후 게임 종료
            MaintenanceDialog.MaintenanceActionType.DONE -> ResultAPI(0, ResultAPI.Code.AuthV4MaintenanceActionDone, "")
            else -> ResultAPI(-17, ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit, "")
        }
    }

    /**
     * Posts a failed setup to the setup listener, with isAutoSignIn false and no DID or provider
     * list. isSetup is left unchanged, so later API calls still report AuthV4NotInitialized if
     * setup never succeeded.
     */
    private fun onSetupFail(resultApi: ResultAPI) {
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


    /**
     * Ends setup. On success it records the auto-sign-in state, sets isSetup to true, and gives
     * HiveLifecycle the configured providers, the DID and an account built from the cached player.
     * The listener gets the result in every case, including failure.
     */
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
            // The assignment is qualified because the parameter of the same name shadows the
            // field.
            AuthV4Impl.isAutoSignIn = isAutoSignIn
            AuthV4Impl.isSetup = true
            val hiveAccount = HiveLifecycle.HiveAccount().apply {
                vidType = "v4" // v4 고정
                // With no cached player, this stays a null value.
                vid = cachedPlayerInfo?.playerId?.toString()
                this.did = cachedPlayerInfo?.did
                accessToken = cachedPlayerInfo?.playerToken
            }

            HiveLifecycle.onSetupFinished(ConfigurationImpl.getProvidersFromHiveConfig(), hiveAccount, did) // HiveLifecycle 에 로그인 상태 저장
        }

        mainLooperHandler.post {
            internalAuthV4SetupListener?.onAuthV4Setup(resultAPI, isAutoSignIn, did, providerTypeList)
        }

    }

    /**
     * Three branches. A success with a player moves on to the suspend onSignInFinish overload in a
     * new IO coroutine, which owns the rest of the flow, and isInProgressSign is left set.
     * AuthV4NeedSignIn clears the flag and signs out first. Any other result clears the flag and
     * reports at once.
     */
    internal fun onSignInFinish(signInResult: ResultAPI, playerInfo: AuthV4.PlayerInfo?, fApiName: String, listener: AuthV4.AuthV4SignInListener?) {
        LoggerImpl.iL(AuthV4.TAG, "onSignInFinish - \nresult: $signInResult\nplayerInfo: ${playerInfo?.playerId}")
        LoggerImpl.iR(AuthV4.TAG, "onSignInFinish - \nresult: $signInResult\nplayerInfo: ${playerInfo?.playerId}")
        printLogRefSDKVersion()
        if (signInResult.isSuccess && playerInfo != null) {
            // A new scope is created for each call. It is not tied to setupScope, so nothing here
            // cancels that work.
            CoroutineScope(Dispatchers.IO).launch { this.onSignInFinish(playerInfo, listener, signInResult, fApiName) }
        }
        else if (signInResult.code == ResultAPI.Code.AuthV4NeedSignIn) {
            isInProgressSign = false
            // The stale session is dropped before answering. The listener then gets the original
            // sign-in result, not the sign-out result.
            signOut(object : AuthV4.AuthV4SignOutListener {
                override fun onAuthV4SignOut(signOutResult: ResultAPI) {
                    mainLooperHandler.post {
                        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, signInResult.toString())
                        listener?.onAuthV4SignIn(signInResult, playerInfo)
                    }
                }

            })
        } else {
            isInProgressSign = false
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, signInResult.toString())
                listener?.onAuthV4SignIn(signInResult, playerInfo)
            }
        }
    }

    /**
     * A successful sign-out clears isAutoSignIn and tells HiveLifecycle. isInProgressSign is not
     * changed here.
     */
    internal fun onSignOutFinish(result: ResultAPI, fApiName: String, listener: AuthV4.AuthV4SignOutListener?) {
        LoggerImpl.i(AuthV4.TAG, "onSignOutFinish - \nresult: $result")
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
        CoroutineScope(Dispatchers.Default).launch { com.galvivo.authv4.printLogRefSDKVersion() }
    }


    //
    // SETUP Worker
    //
    internal fun processAgreement(
        response: GetAgreement.GetAgreementResponse,
        cont: CancellableContinuation<Boolean>,
    ) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. process Agreement]")

        if (response.reviewUrl.isNullOrBlank() == false) {
            Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_REVIEW_URL, response.reviewUrl)
            Property.INSTANCE.writeProperties()
        }

        val agreedData = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        // valueOf gives true only for "true", ignoring case. A missing value is read as "false".
        val isAgreedEver =java.lang.Boolean.valueOf(Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_EVER) ?: "false")
        val isApproved = agreedData.isNullOrBlank() == false && isAgreedEver

        if (response.isSuccess) {
            val agreementDataList = arrayListOf<Agreement>()
            response.agreementJsonArray?.let {
                for (i in 0 until it.length()) {
                    val jsonObject = it.optJSONObject(i) ?: continue
                    try {
                        // Defaults for a missing field: show false,
                        // url/group_code/review_url/scheme "", version -1. An unknown or missing
                        // view_mode becomes OPTION.
                        val show = jsonObject.optBoolean("show")                                            // 동의서 표시 선택 값
                        val viewMode = Agreement.ViewMode.getViewMode(jsonObject.optString("view_mode"))    // 동의서 view mode 선택 값
                            ?: Agreement.ViewMode.OPTION                                                    // 알 수 없는 값이면 OPTION 으로 만들어 줌
                        val type = jsonObject.optString("type")                               // 동의서 (ex:TOS) 구분값
                        // optString returns "" for a missing key, so an entry without a type is
                        // rejected here. The catch below skips only that entry.
                        if (type.isNullOrBlank()) throw(Exception("invalid agreement type: $type"))
                        val url = jsonObject.optString("url")                                               // 동의서 웹 url.
                        val groupCode = jsonObject.optString("group_code")                                  // 동의 group 값 (ex: tool_multi)
                        val version = jsonObject.optInt("version", -1)                                      // 약관 버전값
                        val reviewUrl = jsonObject.optString("review_url")                                  // 약관 상세 보기 웹 링크
                        val scheme = jsonObject.optString("scheme")                                         // scheme 값

                        // The DID is left empty, and the country is taken from the response, not
                        // from each entry.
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
                    // The continuation goes to the UI lifecycle, which decides when setup resumes.
                    HiveUiActivity.launch(HiveActivity.recentActivity, ProcessAgreementLifecycle(agreementWithShowDataList, cont))
                } else {
                    onAgreementNotShowFinish(cont)
                }
            } else {
                onAgreementNotShowFinish(cont)
            }
        } else {
            onAgreementNotShowFinish(cont)
        }
    }

    /**
     * Suspends setup until the agreement step finishes. If the agreement request succeeded and
     * maintenance notices exist, the dialog chain runs first, starting at index 0, on the main
     * looper. MaintenanceDismissListener carries the response and the continuation on from there.
     * In every other case processAgreement runs at once.
     */
    internal suspend fun processAgreementWithMaintenance(maintenanceInfoInteraction: Triple<ResultAPI, GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) = suspendCancellableCoroutine<Boolean> { cont ->
        LoggerImpl.i(AuthV4.TAG, "[Setup. process agreement maintenance]")
        val (resultAPI, getAgreementReq, maintenanceTimeList) = maintenanceInfoInteraction
        val getAgreementReseponse = getAgreementReq.response
        if (getAgreementReseponse.isSuccess) {
            if (maintenanceTimeList.isEmpty() == false) {
                val maintenanceRunnable = createMaintenanceRunnable(0, maintenanceTimeList, MaintenanceDismissListener(getAgreementReseponse, cont))
                mainLooperHandler.post(maintenanceRunnable)
            } else {
                processAgreement(getAgreementReseponse, cont)
            }
        } else {
            processAgreement(getAgreementReseponse, cont)
        }
    }

    /**
     * AuthV4Network.isGamerId answers for this adapter. ProcessGamerIdCallback takes over with the
     * adapter and the optional listener.
     */
    internal fun processGamerId(provider: AuthV4ProviderAdapter, fApiName: String, listener: AuthV4.AuthV4SignInListener?) {
        LoggerImpl.i(AuthV4.TAG, "processGamerId()")
        AuthV4Network.isGamerId(provider, ProcessGamerIdCallback(provider, fApiName, listener))
    }

    /**
     * Returns whether setup may go on. A success replaces idpList with the server's list.
     * AuthV4ServiceShutdown fails setup and returns false. Any other failure returns true and
     * keeps the old idpList. If that list is empty and no cached player exists, processSignInType
     * later reports AuthV4InvalidResponseData.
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

    /**
     * Resumes with true to go on and false to stop. On success with notices, the maintenance
     * dialogs run first, and ProvisionBlockedCountryCallback resumes after them. On success
     * without notices it resumes at once. On failure, setup is failed here before resuming with
     * false.
     */
    internal suspend fun processProvisionBlockedCountry(getMetadataBlockedCountryCall: Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) = suspendCancellableCoroutine<Any?> { cont ->
        val (resultAPI, getMetadataBlockedCountryReq, maintenanceTimeList) = getMetadataBlockedCountryCall
        if (resultAPI.isSuccess) {
            LoggerImpl.i(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] success")
            if (maintenanceTimeList.isEmpty() == false) { // blockedCountry 성공일 경우에만 수행합니다.
                val maintenanceRunnable = createMaintenanceRunnable(0, maintenanceTimeList, ProvisionBlockedCountryCallback(cont))
                mainLooperHandler.post(maintenanceRunnable)
            } else {
                if(cont.isActive) {
                    cont.resume(true)
                }
            }
        } else {
            LoggerImpl.wL(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] request failed : ${getMetadataBlockedCountryReq.response}")
            LoggerImpl.wR(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] request failed")
            onSetupFail(resultAPI)
            if(cont.isActive) {
                cont.resume(false)
            }
        }
    }

    /**
     * Applies a successful integration response: the new DID (only when non-blank and the response
     * itself succeeded), any mirror domains, a reset download-check result, and the
     * sent-before-login flag. A failed result changes nothing.
     */
    internal fun processProvisionIntegration(triple: Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request Provision Integration]")
        val resultAPI = triple.first
        val integration = triple.second
        if (resultAPI.isSuccess) {
            if (integration.response.did.isNotBlank() && integration.response.isSuccess) {
                Property.INSTANCE.setValue(AuthV4Keys.DID, integration.response.did)
            }
            integration.response.mirrorDomainJSONObject?.let {
                UrlManager.setMirrorUrl(it)
            }
            AuthV4Verifier.saveCheckDownloadResult(false)
            Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "true")
            Property.INSTANCE.writeProperties()
        }
    }

    // Resumes with true when the setup may go on, false when it failed.
    internal suspend fun processProvisionIntegrationMaintenance(
        triple: Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>>
    ): Boolean = suspendCancellableCoroutine { continuation ->
        LoggerImpl.i(AuthV4.TAG, "[Setup. Provision Integration Maintenance]")
        val resultAPI = triple.first
        val maintenanceInfoList = triple.third
        // Setup is failed here, so the caller only has to stop when it gets false.
        if (resultAPI.isFailure) {
            onSetupFail(resultAPI)
            if (continuation.isActive) {
                continuation.resume(false)
            }
        } else if (maintenanceInfoList.isNotEmpty()) {
            // The same dismiss callback as the blocked-country step resumes this continuation once
            // the dialogs close.
            mainLooperHandler.post(createMaintenanceRunnable(0, maintenanceInfoList, ProvisionBlockedCountryCallback(continuation)))
        } else if (continuation.isActive) {
            continuation.resume(true)
        }
    }

    /**
     * Applies the metadata of the init interaction response to the configuration when the request succeeded.
     */
    internal fun setMetadataToConfiguration(triple: Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) {
        val resultAPI = triple.first
        val response = triple.second.response
        if (resultAPI.isSuccess) {
            Configuration.apply {
                hiveCountry = response.hiveCountry
                // A missing timezone becomes an empty JSONObject. whiteListDomains is stored as
                // JSON text, or null. isRecaptchaEnable reads metaData, and the offline sign-in
                // path reads isOfflineMode.
                timezone = response.timezone ?: JSONObject()
                whiteListDomains = response.whiteListDomains?.toString()
                minGooglePlayServices = response.minGooglePlayServices
                googleLegacySupport = response.googleLegacySupport
                company = response.company
                companyName = response.companyName
                companyIndex = response.companyIndex
                appindex = response.appindex
                gameId = response.gameId
                isOfflineMode = response.isOfflineMode
                isCcuDeactivate = response.isCcuDeactivate
                metaData = response.dataJSONObject
            }
            return
        } else {
            return
        }
    }

    /**
     * The last step of setup: decides the result and whether sign-in can be automatic. A blank DID
     * makes the result -5 AuthV4InvalidParamDid. With a DID, the result is a success only when a
     * cached player or a provider list exists; otherwise it is -8. For example, DID present, no
     * cached player and idpList [GUEST] gives success with isAutoSignIn false. A blank DID gives
     * failure even when a player is cached.
     */
    internal fun processSignInType() {
        LoggerImpl.i(AuthV4.TAG, "[Setup. processSignInType]")

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        val resultAPI = when {
            did.isNullOrBlank() -> ResultAPI(-5, ResultAPI.Code.AuthV4InvalidParamDid, "did is null")
            else -> ResultAPI()
        }

        val cachedPlayerInfo = AuthV4.PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))
        if (cachedPlayerInfo == null) {
            // Unreadable session data is overwritten with "", so later reads see no session.
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "") // save to clean.
            Property.INSTANCE.writeProperties()
        }
        onSetupFinish(
            when {
                cachedPlayerInfo != null || idpList.isNotEmpty() -> resultAPI
                else -> ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData) // if missing response data
            },
            isAutoSignIn = cachedPlayerInfo != null,
            did,
            providerTypeList = idpList,
            cachedPlayerInfo = cachedPlayerInfo
        )
    }

    /**
     * Sends the notice request on a new raw thread. The outcome is only logged.
     */
    private fun requestNoticePopupSettleBill(noticeType: Int) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. requestNoticePopupSettleBill]")
        Thread {
            val resultAPI = AuthV4Network.Provision.noticePopupSettleBill(noticeType)
            if (resultAPI.isSuccess) {
                LoggerImpl.i(AuthV4.TAG, "[Setup. requestNoticePopupSettleBill] success")
            } else {
                LoggerImpl.i(AuthV4.TAG, "[Setup. requestNoticePopupSettleBill] failed, $resultAPI")
            }
        }.start()
    }

    /**
     * The safe cast makes this do nothing when no promotion module is registered.
     */
    internal fun requestPromotionDownloadInfo(isAgreementDetermineBaseAccount: Boolean) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request promotion download info, for CPI")
        (HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion)?.run {
            requestDownloadInfo("v4", isAgreementDetermineBaseAccount)
        }
    }

    /**
     * checkDownload(true) is tested first, so no network request is made when it returns false.
     * The result is saved as true only when the download request succeeds.
     */
    internal suspend fun requestProvisionDownload() {
        LoggerImpl.i(AuthV4.TAG, "[Setup. requestProvisionDownload]")
        if (AuthV4Verifier.checkDownload(true)
            && AuthV4Network.Provision.addDownload().request().response.isSuccess
        ) {
            AuthV4Verifier.saveCheckDownloadResult(true)
        }
    }

    /**
     * Has no guards of its own; callers have already set isInProgressSign. A missing adapter is
     * reported as CommonLibraryMissing through onSignInFinish, which clears the flag. Otherwise
     * the adapter's login starts, and SignInProviderListener continues.
     */
    private fun signInProvider(
        fApiName: String, providerType: AuthV4.ProviderType,
        listener: AuthV4.AuthV4SignInListener
    ) {
        val provider = AuthV4ProviderAdapter.getInstance(providerType)
        if (provider == null) {
            val message = "[SignInProvider] this provider type is invalid. : $providerType"
            LoggerImpl.w(AuthV4.TAG, message)
            onSignInFinish(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, message), null, fApiName, listener)
            return
        }
        provider.login(SignInProviderListener(provider, fApiName, listener, providerType))
    }

    /**
     * Asks the adapter for its profile and passes the adapter's result straight to callback.
     */
    internal fun uploadProfile(playerInfo: AuthV4.PlayerInfo, provider: AuthV4ProviderAdapter, callback: (ResultAPI) -> Unit) {
        provider.getProfile { resultAPI ->
            callback(resultAPI)
        }
    }

    /**
     * fApiName is the caller's method name, two frames up, and appears only in log lines. Guards
     * run in order: listener, setup, signed-in player. A missing player is still reported with the
     * -7 AuthV4NotInitialized code, with a sign-in message.
     */
    fun checkBlacklist(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[checkBlacklist] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[checkBlacklist] Need AuthV4 setup first")
            val resultAPI = ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, "[checkBlacklist] Need AuthV4 setup first")
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
                listener.onAuthV4Maintenance(resultAPI, null)
            }
            return
        }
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
                // With the UI, a notice is shown first; the listener answers once it is closed.
                val blacklistInfo = maintenanceInfoList?.firstOrNull()
                // Only the first blacklist entry is shown. When isShow is false or the list is
                // empty, the listener gets the full list at once.
                if (isShow && blacklistInfo != null) {
                    return@post AuthV4Network.showBlacklistDialog(blacklistInfo, resultAPI, listener)
                }
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
                listener.onAuthV4Maintenance(resultAPI, maintenanceInfoList)
            }
        }
    }

    /**
     * Has the same guards as checkBlacklist, without the player check. The maintenance request
     * does not need a signed-in player.
     */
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
                // With the UI, the notices are shown one after another; the listener answers once
                // they are closed, or with the button's exit result.
                if (isShow && !maintenanceInfoList.isNullOrEmpty()) {
                    // The callback is already on the main looper, so the dialog chain runs at once
                    // instead of being posted again. A button action is turned into its exit
                    // result through maintenanceResult.
                    return@post createMaintenanceRunnable(0, maintenanceInfoList, object : MaintenanceDialog.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface) = checkMaintenanceResult(fApiName, resultAPI, listener)

                        override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceDialog.MaintenanceActionType) =
                            checkMaintenanceResult(fApiName, maintenanceResult(buttonAction), listener)
                    }).run()
                }
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
                listener.onAuthV4Maintenance(resultAPI, maintenanceInfoList)
            }
        }
    }


    var playerInfo: PlayerInfo? = null
        set(value) {
            // Assigning a player adds each of its provider types to idpList, skipping duplicates.
            // Assigning null does not shrink the list. For example, idpList [GUEST] plus a player
            // with GOOGLE and FACEBOOK becomes [GUEST, GOOGLE, FACEBOOK].
            field = value?.also {
                it.providerInfoData.forEach { (t, u) ->
                    if (!idpList.contains(t)) {
                        idpList.add(t)
                    }
                }
            }
            // Every assignment, including null, pushes a fresh account snapshot from getAccountV4
            // to HiveLifecycle.
            HiveLifecycle.setAccount(getAccountV4())
        }

    /**
     * Stored through setRecentConflictPlayerInfo. The three conflict APIs read it. A switch,
     * resolveConflict's no-adapter path and memoryReset set it back to null.
     */
    internal var recentConflictPlayerInfo: PlayerInfo? = null

    fun onSetupCanceled() {
        // AuthV4CancelDialog is not one of the exit codes, so cancelling does not run memoryReset.
        onSetupFail(ResultAPI(-6, ResultAPI.Code.AuthV4CancelDialog, ""))
    }

    /**
     * Clears only in-memory sign-in state. Setting playerInfo to null goes through its setter,
     * which pushes an empty account to HiveLifecycle. isSetup, idpList, recentCustomSignInAuthKey
     * and all stored properties are left alone.
     */
    internal fun memoryReset() {
        isInProgressSign = false
        isAutoSignIn = false
        playerInfo = null
        recentConflictPlayerInfo = null
    }

    /**
     * Has no in-progress or signed-in check, and does not set isInProgressSign. It only logs in to
     * the provider, and CheckProviderLoginCallback reports what it finds.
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
        // A local snapshot, so later checks and the callback all see the same player even if the
        // field changes.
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

    /**
     * A null type becomes a null name, which the string overload rejects as an invalid provider
     * type. Re-entering a synchronized method is allowed because JVM monitors are re-entrant.
     */
    @Synchronized
    fun disconnect(providerType: ProviderType?, listener: AuthV4DisconnectListener?) {
        disconnect(providerType?.value, listener)
    }

    /**
     * Does not check for a null listener. onSignOutFinish uses a safe call, so a null listener
     * only loses the result. OnPlayerDelete finishes the flow after the server answers.
     */
    @Synchronized
    fun playerDelete(listener: AuthV4SignOutListener?) {
        val apiName = LoggerImpl.getCallMethodName(2);
        val playerInfo = playerInfo

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[delete] Need AuthV4 setup first")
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

        AuthV4Network.playerDelete(
            playerInfo,
            OnPlayerDelete(apiName, listener)
        )
    }

    /**
     * The guard failures here are posted without an API callback log, unlike most entry points.
     * There is no in-progress check. An empty id list is not rejected and is sent to the server.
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
     * The adapter lookup happens before the listener check. allFriendsList is a shared reference
     * that ProviderFriendsCallback fills before counting down latch; fetchProviderFriendsList then
     * reads it.
     */
    fun getProviderFriendsList(providerType: ProviderType, listener: AuthV4ProviderFriendsListener?) {
        val apiName = LoggerImpl.getCallMethodName(2)
        val playerInfo = playerInfo
        val provider = AuthV4ProviderAdapter.getInstance(providerType)

        val allFriendsList = Ref.ObjectRef<ArrayList<String>>().apply { element = ArrayList() }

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

        val latch = CountDownLatch(1);

        // 지원하는 Provider 확인
        when (providerType) {
            // For example, FACEBOOK or VK starts the friend fetch. GOOGLE reaches the branch below
            // with AuthV4NotSupportedProviderType.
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
                // fetchProviderFriendsList waits for the friend list on this separate thread, so
                // the caller is not blocked; a failure or an empty list was already reported by
                // ProviderFriendsCallback.
                Thread { fetchProviderFriendsList(latch, allFriendsList, playerInfo, providerType, listener, apiName) }.start()
            }
            else -> {
                LoggerImpl.w(AuthV4.TAG, "[getProviderFriendsList] try Other provider : Fail.")

                val resultApi = ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[getProviderFriendsList] try Other provider : Fail."
                )
                // This answer is given at once on the calling thread, not posted to the main
                // looper.
                listener.onGetProviderFriendsList(resultApi, providerType, null)
            }
        }
    }

    /**
     * Signs out with a listener that ignores the result. The usual sign-out guards still apply, so
     * nothing happens before setup or during another flow.
     */
    fun reset() {
        signOut(object : AuthV4SignOutListener {
            override fun onAuthV4SignOut(result: ResultAPI) {
            }
        })
    }

    /**
     * Removes all five stored agreement keys. After this, onAgreementUiResult starts merging from
     * an empty array, and onAgreementNotShowFinish finds nothing to read.
     */
    fun resetAgreement() {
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
            com.galvivo.auth.AuthImplPermissionViewDataListener(
                callerName,
                listener
            )
        )
    }

    /**
     * Builds the dialog model from the maintenance info and maps each action through
     * getMaintenanceActionType. An empty extra-button list becomes null, so the model holds either
     * buttons or null, never an empty list.
     */
    fun getMaintenanceModel(
        authV4MaintenanceInfo: AuthV4MaintenanceInfo,
        htmlMessage: String,
        maintenanceDialogType: MaintenanceDialogType
    ): MaintenanceModel {
        val actionType = getMaintenanceActionType(authV4MaintenanceInfo.action)
        val exButtons = arrayListOf<MaintenanceExtraButton>()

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

    /**
     * Does not check setup. Without a signed-in player, the listener gets -9 and an empty token at
     * once on the calling thread. Otherwise HiveTalkPlusLoginTokenCallback delivers the token.
     */
    fun getHiveTalkPlusLoginToken(listener: AuthV4GetHiveTalkPlusLoginTokenListener){
        LoggerImpl.i("[HiveTalkPlus] getHiveTalkPlusLoginToken")
        var result = false
        playerInfo?.let { player ->
            AuthV4Network.getHiveTalkPlusLoginToken(player, HiveTalkPlusLoginTokenCallback(listener))
            result = true
        }
        if(result == false){
            LoggerImpl.w(AuthV4.TAG, "[HiveTalkPlus] getHiveTalkPlusLoginToken - Does not exist session.")
            listener.onAuthV4GetHiveTalkPlusLoginToken(ResultAPI(-9, ResultAPI.Code.AuthV4NeedSignIn, "[HiveTalkPlus] getHiveTalkPlusLoginToken - Does not exist session."), "")
        }

    }



    /**
     * Guards run in order: listener, setup, in-progress, signed-in player, and a non-guest
     * conflict player; a guest conflict player is rejected like a missing one. On success it logs
     * out of the conflicting provider, and ResolveConflictLogoutCallback finishes. Results are
     * delivered with Android.runOnMainThread instead of the handler.
     */
    override fun resolveConflict(listener: AuthV4.AuthV4ResolveConflictListener?) {
        LoggerImpl.i(AuthV4.TAG, "resolveConflict")

        val fApiName = LoggerImpl.getCallMethodName(2)
        val playerInfo = AuthV4Impl.playerInfo;
        val conflictPlayerInfo = AuthV4Impl.recentConflictPlayerInfo;
        val customSignInAuthKey = AuthV4Impl.recentCustomSignInAuthKey;

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[resolveConflict] AuthV4ResolveConflictListener is null.")
            return
        }

        if (!AuthV4Impl.isSetup) {
            val errorMessage = "[resolveConflict] Need AuthV4 setup first."
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(
                    -7,
                    ResultAPI.Code.AuthV4NotInitialized,
                    errorMessage
            );
            Android.runOnMainThread { listener.onComplete(fApiName, result) }
            return
        }

        if (AuthV4Impl.isInProgressSign) {
            val errorMessage = "[resolveConflict] Sign is already in progress."
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(
                    -3,
                    ResultAPI.Code.AuthV4InProgress,
                    errorMessage
            );
            Android.runOnMainThread { listener.onComplete(fApiName, result) }
            return;
        }

        if (playerInfo == null) {
            val errorMessage = "[resolveConflict] Need sign in first.";
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(
                    -9,
                    ResultAPI.Code.AuthV4NeedSignIn,
                    errorMessage
            );
            Android.runOnMainThread { listener.onComplete(fApiName, result) }
            return;
        }

        if (conflictPlayerInfo == null || conflictPlayerInfo.isGuest) {
            val errorMessage = "[resolveConflict] Conflict PlayerInfo is null.";
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4InvalidConflictInfo,
                    errorMessage
            );
            Android.runOnMainThread { listener.onComplete(fApiName, result) }
            return;
        }

        var conflictProviderInfo: AuthV4.ProviderInfo? = null;
        if (customSignInAuthKey == null || customSignInAuthKey.isBlank()) {
            // The first entry in the map's iteration order is taken. With a custom auth key the
            // custom providers are searched instead; for example, key "k1" reads
            // customProviderInfoData.
            conflictProviderInfo = conflictPlayerInfo.providerInfoData.values.firstOrNull()
        } else {
            conflictProviderInfo = conflictPlayerInfo.customProviderInfoData.values.firstOrNull()
        }

        if (conflictProviderInfo == null) {
            val errorMessage = "[resolveConflict] Conflict ProviderInfo is null. "
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4InvalidConflictInfo,
                    errorMessage
            );
            Android.runOnMainThread { listener.onComplete(fApiName, result) }
            return;
        } else {
            val providerType = conflictProviderInfo.providerType;

            // The flag is set before the logout so that no other sign-in flow can start while it
            // runs.
            AuthV4Impl.isInProgressSign = true;
            val authV4Provider = AuthV4ProviderAdapter.getInstance(
                    providerType = providerType
            )
            authV4Provider?.let { authV4Provider ->
                val callback = ResolveConflictLogoutCallback(
                        providerType, fApiName, listener
                )
                authV4Provider.logout(callback)
            } ?: kotlin.run {
                // No provider instance to log out: clear the conflict state and report success
                AuthV4Impl.recentConflictPlayerInfo = null
                AuthV4Impl.recentCustomSignInAuthKey = null
                AuthV4Impl.isInProgressSign = false;
                val errorMessage = "[resolveConflict] ${providerType} Success (not instance)"
                LoggerImpl.w(AuthV4.TAG, errorMessage)
                val result = ResultAPI(
                        0,
                        ResultAPI.Code.Success,
                        errorMessage
                )
                Android.runOnMainThread { listener.onComplete(fApiName, result) }
            }

        }
    }

    /**
     * Has the same guards as resolveConflict, but failures go through onSignInFinish.
     * selectedPlayerId equal to the current player binds; any other value switches. For example,
     * with current 100 and conflict 200, selecting 100 binds, while selecting 200, or 999,
     * switches.
     */
    override fun selectConflict(selectedPlayerId: Long,
            listener: AuthV4.AuthV4SignInListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        val playerInfo = AuthV4Impl.playerInfo;
        val conflictPlayerInfo = AuthV4Impl.recentConflictPlayerInfo;
        val customSignInAuthKey = AuthV4Impl.recentCustomSignInAuthKey;

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[selectConflict] AuthV4SignInListener is null.")
            return
        }

        if (!AuthV4Impl.isSetup) {
            val errorMessage = "[selectConflict] Need AuthV4 setup first."
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(
                    -7,
                    ResultAPI.Code.AuthV4NotInitialized,
                    errorMessage
            )
            onSignInFinish(result, null, fApiName, listener)
            return;
        }

        if (AuthV4Impl.isInProgressSign) {
            val errorMessage = "[selectConflict] Sign is already in progress."
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(
                    -3,
                    ResultAPI.Code.AuthV4InProgress,
                    errorMessage
            )
            onSignInFinish(result, null, fApiName, listener)
            return;
        }

        if (playerInfo == null) {
            val errorMessage = "[selectConflict] Need sign in first.";
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(
                    -9,
                    ResultAPI.Code.AuthV4NeedSignIn,
                    errorMessage
            );
            onSignInFinish(result, null, fApiName, listener)
            return;
        }

        if (conflictPlayerInfo == null || conflictPlayerInfo.isGuest) {
            val errorMessage = "[selectConflict] Conflict PlayerInfo is null.";
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4InvalidConflictInfo,
                    errorMessage
            );
            onSignInFinish(result, null, fApiName, listener)
            return;
        }

        var conflictProviderInfo: AuthV4.ProviderInfo? = null;
        if (customSignInAuthKey == null || customSignInAuthKey.isBlank()) {
            conflictProviderInfo = conflictPlayerInfo.providerInfoData.values.firstOrNull()
        } else {
            conflictProviderInfo = conflictPlayerInfo.customProviderInfoData.values.firstOrNull()
        }

        if (conflictProviderInfo == null) {
            val errorMessage = "[selectConflict] Conflict ProviderInfo is null. ";
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4InvalidConflictInfo,
                    errorMessage
            )
            onSignInFinish(result, null, fApiName, listener)
            return;
        } else {
            // The flag stays set through the bind or switch. The switch path relies on the private
            // signInProvider, which does not check it.
            AuthV4Impl.isInProgressSign = true;
            if (playerInfo.playerId == selectedPlayerId) {
                internalSelectConflictBind(
                        localPlayerInfo = playerInfo,
                        localRecentConflictPlayerInfo = conflictPlayerInfo,
                        conflictProviderInfo = conflictProviderInfo,
                        fApiName = fApiName,
                        listener = listener
                )
            } else {
                internalSelectConflictSwitch(
                        localPlayerInfo = playerInfo,
                        conflictProviderInfo = conflictProviderInfo,
                        customSignInAuthKey = customSignInAuthKey,
                        fApiName = fApiName,
                        listener = listener
                )
            }
        }
    }

    override fun setCheckProviderListener(checkProviderListener: AuthV4.AuthV4CheckProviderListener?) {
        // Null is accepted here and clears the stored listener.
        AuthV4Impl.checkProviderListener = checkProviderListener
    }

    override fun setFacebookPermission(permission: List<String>?) {
        // Null keeps the permission list that was set before.
        permission?.let {
            com.galvivo.core.Configuration.facebookPermissionList = it
        }
    }

    /**
     * Unlike setCheckProviderListener, null is refused and the stored listener is left unchanged.
     */
    override fun setProviderChangedListener(listener : AuthV4.AuthV4CheckProviderListener?) {
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[setProviderChangedListener] AuthV4SignInListener is null");
            return;
        }

        checkProviderListener = listener;
    }

    /**
     * The conflict APIs read this value, so it must be set before showConflictSelection,
     * selectConflict or resolveConflict can work.
     */
    override fun setRecentConflictPlayerInfo(playerInfo: AuthV4.PlayerInfo) {
        AuthV4Impl.recentConflictPlayerInfo = playerInfo
    }

    /**
     * Returns at once. AuthV4SetupCoroutine runs the setup steps on setupScope, and the result
     * reaches setupListener through onSetupFinish or onSetupFail.
     */
    override fun setup(setupListener: AuthV4.AuthV4SetupListener?) {
        logSetupCall(setupListener)
        setupScope.launch(
            block = AuthV4SetupCoroutine(setupListener)
        )
    }

    /**
     * Needs setup, no flow in progress, and a signed-in player. AdultConfirmLifecycle receives the
     * player snapshot and reports through listener.onComplete.
     */
    override fun showAdultConfirm(listener: AuthV4.AuthV4AdultConfirmListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showAdultConfirm] AuthV4AdultConfirmListener is null")
            return
        }
        if (!AuthV4Impl.isSetup) {
            val errorMessage = "[showAdultConfirm] need setup first";
            LoggerImpl.w(AuthV4.TAG, errorMessage);
            val result = ResultAPI(
                -7,
                ResultAPI.Code.AuthV4NotInitialized,
                errorMessage
            )
            mainLooperHandler.post {
                listener.onComplete(fApiName, result)
            }
            return;
        }

        if (AuthV4Impl.isInProgressSign) {
            val errorMessage = "[selectConflict] Sign is already in progress."
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(
                -3,
                ResultAPI.Code.AuthV4InProgress,
                errorMessage
            )
            mainLooperHandler.post {
                listener.onComplete(fApiName, result)
            }
            return;
        }

        val localPlayerInfo = AuthV4Impl.playerInfo
        if (localPlayerInfo == null) {
            val errorMessage = "[selectConflict] Need sign in first."
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(
                    -9,
                    ResultAPI.Code.AuthV4NeedSignIn,
                    errorMessage
            )
            mainLooperHandler.post {
                listener.onComplete(fApiName, result)
            }
            return;
        }

        val callback = AdultConfirmLifecycle(
                localPlayerInfo = localPlayerInfo,
                fApiName = fApiName,
                listener = listener
        )
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)
        intent.putExtra("hive_ui_activity_window_resize_on_keyboard", true)
        HiveUiActivity.launch(context = HiveActivity.recentActivity, intent = intent, onActivityLifecycle = callback)
    }

    /**
     * Has no in-progress check and does not need a signed-in player. When the player has HIVE
     * linked but no membership session is held, the session is fetched first through
     * ChatbotInquiryCallback. Otherwise the chatbot opens directly.
     */
    override fun showChatbotInquiry(
        additionalInfo: String,
        listener: AuthV4.AuthV4ShowChatbotInquiryListener?
    ) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        val localPlayerInfo = AuthV4Impl.playerInfo

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showChatbotInquiry] AuthV4ShowChatbotInquiryListener is null")
            return;
        }

        if (!AuthV4Impl.isSetup) {
            val errorMessage = "[showChatbotInquiry] Need AuthV4 setup first."
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(
                    -7,
                    ResultAPI.Code.AuthV4NotInitialized,
                    errorMessage
            );
            mainLooperHandler.post {
                listener.onComplete(fApiName, result)
            }
            return;
        }

        val hiveProviderInfo = localPlayerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE)
        val membershipSession = AuthV4ProviderHive.getMembershipSession()
        if (hiveProviderInfo != null
                && localPlayerInfo != null
                && (membershipSession == null
                        || membershipSession.isBlank())) {
            AuthV4ProviderHive.getMembershipSessionFromPlayerInfo(
                    playerInfo = localPlayerInfo,
                    listener = ChatbotInquiryCallback(
                            fApiName = fApiName,
                            additionalInfo = additionalInfo,
                            listener = listener
                    )
            )
        } else {
            internalShowChatbotInquiry(
                    fApiName = fApiName,
                    additionalInfo = additionalInfo,
                    listener = listener
            )
        }
    }



    /**
     * Opens the sign-in UI only when no player is in memory and no session is saved on disk. The
     * flag is set before the parameters are built; a JSON failure is reported through
     * onSignInFinish, which clears it again. SignInCallback receives the JSON text and finishes
     * the flow.
     */
    fun showSignIn(listener: AuthV4.AuthV4SignInListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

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
        // Stored agreement data that cannot be parsed is only logged. It is then sent as JSON
        // null, the same as when nothing is stored.
        val agreedDataString = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        try {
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

    /**
     * Guards run in order: listener, setup, signed-in player, a positive player id. There is no
     * in-progress check. For example, playerId -5 gets AuthV4InvalidParamPlayerID.
     */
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
            mainLooperHandler.post { listener.onAuthV4ShowProfile(result) }
            return
        }

        val playerInfo = this.playerInfo
        if (playerInfo == null) {
            val errorMsg = "[connect] Need sign in first."
            LoggerImpl.w(AuthV4.TAG, errorMsg)
            val result = ResultAPI(-9, ResultAPI.Code.AuthV4NeedSignIn, errorMsg)
            mainLooperHandler.post { listener.onAuthV4ShowProfile(result) }
            return
        }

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
            // ProfileMembershipCallback carries everything it needs to continue to
            // internalShowProfile after the session arrives.
            AuthV4ProviderHive.getMembershipSessionFromPlayerInfo(playerInfo, ProfileMembershipCallback(fApiName, playerInfo, playerId, listener))
        } else {
            internalShowProfile(fApiName, HiveActivity.recentActivity, playerInfo, playerId, listener)
        }
    }

    /**
     * Works without a signed-in player. The membership session is fetched first only when the
     * player has HIVE linked and no session is held yet.
     */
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
        val getMembershipSession = AuthV4ProviderHive.getMembershipSession()

        if (hiveProviderInfo != null && getMembershipSession.isNullOrBlank()) {
            AuthV4ProviderHive.getMembershipSessionFromPlayerInfo(playerInfo, MembershipInquiryCallback(fApiName, listener))
        } else {
            internalShowInquiry(fApiName, listener)
        }
    }

    /**
     * A missing session with no HIVE link is posted to the main looper before launching. When a
     * session exists, the launch runs right away on the caller's thread.
     */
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

        if (AuthV4ProviderHive.getMembershipSession().isNullOrBlank()) {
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

        // No signed-in player counts as a guest. For example, ageGateU13 false with no player
        // gives true.
        val isGuestOrU13 = com.galvivo.core.Configuration.ageGateU13 || (playerInfo?.isGuest ?: true)
        val module = HiveModuleManager.getHiveModule(DeviceManagement::class.java.name)

        if (module is DeviceManagement) {
            module.show(HiveActivity.recentActivity, HiveLifecycle.getAccount(), isGuestOrU13, DeviceManagementCallback(listener))
        } else {
            // A missing module is reported at once on the calling thread, with the module name as
            // the message.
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

        // At least one of the two maps must be given. Each map is matched to a player by its
        // "player_id", whichever argument it came in.
        if (currentPlayerData == null && conflictPlayerData == null) {
            val errorMessage = "[showConflictSelection] currentPlayerData, conflictPlayerData is null."
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            onSignInFinish(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidConflictInfo, errorMessage), null, fApiName, listener)
            return
        }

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
        // The flag is set before building the UI data. Failures below go through onSignInFinish,
        // which clears it.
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
                // The value must be a Long. Any other type throws a ClassCastException, which the
                // catch below reports as AuthV4JsonException. When both maps carry the same id,
                // the second one wins.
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
                // For example, with current 100 and conflict 200: maps with ids 100 and 200 give
                // "bs", only 100 gives "bind", only 200 gives "switch", and neither id matching
                // throws.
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

            // The current player's data always comes first in the array, before the conflict
            // player's.
            localJsonPlayerData?.run { jsonPlayerData.put(this) }
            conflictJsonPlayerData?.run { jsonPlayerData.put(this) }

            put(param, HiveKeys.KEY_data, jsonPlayerData)
        } catch (e: Exception) {
            if (com.galvivo.Configuration.useLog) {
                e.printStackTrace()
            }
            val errorMessage = "[selectLogin] invalid post data: $e"
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            onSignInFinish(ResultAPI(-1, ResultAPI.Code.AuthV4JsonException, errorMessage), null, fApiName, listener)
            return
        }

        val postData = param.toString()

        HiveUiActivity.launch(HiveActivity.recentActivity, ConflictSelectionCallback(postData, providerType, listener, fApiName))
    }

    /**
     * The in-progress rejection is given at once on the calling thread, not posted. Once
     * isInProgressTerms is set, ShowTermsLifecycle holds the listener for the rest of the flow. A
     * missing review URL is passed as "".
     */
    fun showTerms(listener: AuthV4ShowTermsListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showTerms] AuthV4ShowTermsListener is null")
            return
        }

        if (isSetup.not()) {
            LoggerImpl.w(AuthV4.TAG, "[showTerms] Need AuthV4 setup first.")
            val result = ResultAPI(-7, AuthV4NotInitialized, "[showTerms] Need AuthV4 setup first.")
            mainLooperHandler.post { listener.onAuthV4ShowTerms(result) }
            return
        }

        if (isInProgressTerms) {
            LoggerImpl.w(AuthV4.TAG, "[showTerms] is in progress.")
            listener.onAuthV4ShowTerms(ResultAPI(-3, AuthV4InProgress, "[showTerms] is in progress."))
            return
        }
        isInProgressTerms = true

        val reviewUrl = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_REVIEW_URL) ?: ""
        LoggerImpl.d(AuthV4.TAG, "[showTerms] reviewUrl: $reviewUrl")

        HiveUiActivity.launch(HiveActivity.recentActivity, ShowTermsLifecycle(reviewUrl, listener, fApiName))
    }

    fun onStart(activity: Activity) {
    }

    fun onStop(activity: Activity) {
    }

    /**
     * Same as the full signIn with no web reCAPTCHA token.
     */
    @Synchronized
    fun signIn(providerType: ProviderType, listener: AuthV4SignInListener?) {
        signIn(providerType = providerType, tokenFromWeb = null, listener = listener)
    }

    /**
     * Session rule: the saved session on disk, not the in-memory player, decides. Any type except
     * AUTO needs no saved session, and AUTO needs one. For example, GUEST with a saved session
     * gets AuthV4SessionExist, and AUTO without one gets AuthV4SessionNotExist.
     */
    @Synchronized
    fun signIn(providerType: ProviderType, tokenFromWeb: String?, listener: AuthV4SignInListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[SignIn] AuthV4SignInListener is null")
            return
        }

        if (isSetup.not()) {
            val apiMsg = "[SignIn] Need AuthV4 setup first"
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-7, AuthV4NotInitialized, apiMsg), null, fApiName, listener)
            return
        }

        if (isInProgressSign) {
            val apiMsg = "[SignIn] Sign is already in progress"
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-3, AuthV4InProgress, apiMsg), null, fApiName, listener)
            return
        }

        val serializePlayerInfo = Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        val playerInfo = PlayerInfo.deserialize(serializePlayerInfo)
        if (playerInfo != null && providerType != AUTO) {
            val apiMsg = "[SignIn] Exist remain session. please SignOut first."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-1, AuthV4SessionExist, apiMsg), null, fApiName, listener)
            return
        } else if (playerInfo == null && providerType == AUTO) {
            val apiMsg = "[SignIn] Does not exist remain session. please SignIn Provider."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-1, AuthV4SessionNotExist, apiMsg), null, fApiName, listener)
            return
        }

        isInProgressSign = true

        when (providerType) {
            AUTO -> {
                internalSignInPlayer(fApiName, listener)
            }
            GUEST -> {
                // Token order for a guest: the token from the web first, then a token from the
                // reCAPTCHA module if one is registered, else no token. Signing in without a token
                // is allowed only when the metadata does not require v3_app.
                if (tokenFromWeb.isNullOrBlank().not()) {
                    LoggerImpl.d(AuthV4.TAG, "[reCAPTCHA] Exist reCAPTCHA web token.")
                    internalSignInGuest(fApiName, tokenFromWeb, listener)
                } else {
                    (HiveModuleManager.getHiveModule(GoogleRecaptcha::class.java.name) as? GoogleRecaptcha)?.let { hiveRecaptcha ->
                        // reCAPTCHA token 생성
                        hiveRecaptcha.executeRecaptcha { token, _ -> internalSignInGuest(fApiName, token, listener) }
                    } ?: run {
                        if (isRecaptchaEnable()) {
                            LoggerImpl.w(AuthV4.TAG, "[reCAPTCHA] v3_app enabled, but Hive GoogleBase not contained")
                            isInProgressSign = false
                            onSignInFinish(ResultAPI(-13, CommonLibraryMissing, "HiveRecaptcha"), null, fApiName, listener)
                        } else {
                            // reCAPTCHA token 없이 internalSignInGuest 로그인 진행
                            internalSignInGuest(fApiName, null, listener)
                            LoggerImpl.w(AuthV4.TAG, "[reCAPTCHA] Google Provider is null.")
                        }
                    }
                }
            }
            // Each named provider type goes through the adapter lookup. An unsupported one ends as
            // CommonLibraryMissing from signInProvider.
            HIVE, FACEBOOK, GOOGLE, QQ, VK, WECHAT, APPLE, SIGNIN_APPLE, HUAWEI -> {
                signInProvider(fApiName, providerType, listener)
            }
            else -> {
                // TODO else case
                signInProvider(fApiName, providerType, listener)
            }
        }

    }

    /**
     * Checks run in order: listener, setup, in-progress, then a blank key. A saved session on disk
     * is rejected as well. The key then goes to the gamer-id check, not straight to sign-in.
     */
    @Synchronized
    fun signInWithAuthKey(authKey: String?, listener: AuthV4SignInListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[signInWithAuthKey] AuthV4SignInListener is null")
            return
        }

        if (isSetup.not()) {
            val apiMsg = "[signInWithAuthKey] Need AuthV4 setup first"
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-7, AuthV4NotInitialized, apiMsg), null, fApiName, listener)
            return
        }

        if (isInProgressSign) {
            val apiMsg = "[signInWithAuthKey] Sign is already in progress"
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-3, AuthV4InProgress, apiMsg), null, fApiName, listener)
            return
        }

        if (authKey.isNullOrBlank()) {
            val apiMsg = "[signInWithAuthKey] this AUTH KEY is invalid. : $authKey"
            LoggerImpl.wL(AuthV4.TAG, apiMsg)
            LoggerImpl.wR(AuthV4.TAG, "[signInWithAuthKey] this AUTH KEY is invalid.")
            onSignInFinish(ResultAPI(-1, AuthV4InvalidParam, apiMsg), null, fApiName, listener)
            return
        }

        val serializePlayerInfo = Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        val playerInfo = PlayerInfo.deserialize(serializePlayerInfo)
        if (playerInfo != null) {
            val apiMsg = "[signInWithAuthKey] Exist remain session. please SignOut first."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-1, AuthV4SessionExist, apiMsg), null, fApiName, listener)
            return
        }

        isInProgressSign = true
        processGamerId(authKey = authKey, fApiName = fApiName, listener = listener)
    }

    /**
     * Has no signed-in check, so it also runs when no player is in memory. SignOutResultCallback
     * finishes the flow and goes through onSignOutFinish.
     */
    @Synchronized
    fun signOut(listener: AuthV4SignOutListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[signOut] AuthV4SignOutListener is null")
            return
        }

        if (isSetup.not()) {
            val apiMsg = "[signOut] Need AuthV4 setup first"
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignOutFinish(ResultAPI(-7, AuthV4NotInitialized, apiMsg), fApiName, listener)
            return
        }

        if (isInProgressSign) {
            val apiMsg = "[signOut] Sign is already in progress"
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignOutFinish(ResultAPI(-3, AuthV4InProgress, apiMsg), fApiName, listener)
            return
        }

        isInProgressSign = true
        AuthV4Network.signOut(SignOutResultCallback(fApiName, listener))
    }

    /**
     * A known provider name is looked up in providerInfoData by its enum type. A name that maps to
     * no ProviderType is looked up as-is in customProviderInfoData. Neither found gives
     * AuthV4ProviderAlreadyDisconnected. The return inside run leaves disconnect itself.
     */
    @Synchronized
    fun disconnect(providerName: String?, listener: AuthV4DisconnectListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        val playerInfo = playerInfo

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[disconnect] AuthV4DisconnectListener is null.")
            return
        }

        if (isSetup.not()) {
            val apiMsg = "[disconnect] Need AuthV4 setup first."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onDisconnectFinish(ResultAPI(-7, AuthV4NotInitialized, apiMsg), fApiName, listener)
            return
        }

        if (providerName.isNullOrBlank()) {
            val apiMsg = "[disconnect] ProviderType is null."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onDisconnectFinish(ResultAPI(-1, AuthV4InvalidProviderType, apiMsg), fApiName, listener)
            return
        }

        if (isInProgressSign) {
            val apiMsg = "[disconnect] Sign is already in progress."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onDisconnectFinish(ResultAPI(-3, AuthV4InProgress, apiMsg), fApiName, listener)
            return
        }

        if (playerInfo == null) {
            val apiMsg = "[disconnect] Need sign in first."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onDisconnectFinish(ResultAPI(-9, AuthV4NeedSignIn, apiMsg), fApiName, listener)
            return
        }

        // Unknown provider names are looked up among the custom providers
        val providerType = ProviderType.getProviderType(providerName)
        val providerInfo = (if (providerType != null) playerInfo.providerInfoData[providerType]
                else playerInfo.customProviderInfoData[providerName])
                ?: run {
                    val apiMsg = "[disconnect] this provider type is already disconnected, connect first."
                    LoggerImpl.w(AuthV4.TAG, apiMsg)
                    onDisconnectFinish(ResultAPI(-1, AuthV4ProviderAlreadyDisconnected, apiMsg), fApiName, listener)
                    return
                }


        isInProgressSign = true
        // DisconnectCallback gets both the resolved type, which is null for custom providers, and
        // the raw name, so it can tell the two cases apart.
        AuthV4Network.disconnect(playerInfo, providerInfo,
                DisconnectCallback(providerType, playerInfo, providerName, fApiName, listener))
    }

    /**
     * Auth-key form of the gamer-id check. GamerIdCallback receives the key so it can go on to the
     * custom sign-in.
     */
    private fun processGamerId(authKey: String, fApiName: String, listener: AuthV4SignInListener) {
        LoggerImpl.i(AuthV4.TAG, "processGamerId(authKey)")
        AuthV4Network.isGamerId(authKey, GamerIdCallback(authKey, fApiName, listener))
    }

    /**
     * One agreement entry, passed between setup and the agreement UI. It is Parcelable so it can
     * travel in an Intent. Only ten fields cross a Parcel: parameter and agreementExUrl come back
     * null after being parceled.
     */
    class Agreement : DataModel, Parcelable {
        var parameter: Map<String, String>? = null
        var did: String? = null
        var country: String? = null
        var show: Boolean = false
        var VIEWMODE: ViewMode? = null
        var type: String? = null
        var url: String? = null
        var groupCode: String? = null
        var version: Int = 0
        var reviewUrl: String? = null
        var scheme: String? = null
        var agreementExUrl: String? = null

        /**
         * Maps the server's view_mode string to a constant through a lookup table built once when
         * the companion is loaded.
         */
        enum class ViewMode(val value: String) {
            REQUIRE("require"),
            OPTION("option");

            companion object {
                private val map: HashMap<String, ViewMode>

                init {
                    map = hashMapOf()
                    for (viewMode in ViewMode.values()) {
                        map[viewMode.value] = viewMode
                    }
                }

                /**
                 * An unknown or null key gives null. processAgreement replaces that null with
                 * OPTION, while readFromParcel keeps it.
                 */
                fun getViewMode(key: String?): ViewMode? {
                    return map[key]
                }
            }
        }

        constructor(source: Parcel) : super() {
            readFromParcel(source)
        }

        constructor(
                did: String?,
                country: String?,
                show: Boolean,
                VIEWMODE: ViewMode,
                type: String?,
                url: String?,
                groupCode: String?,
                version: Int,
                reviewUrl: String?,
                scheme: String?) : super() {
            this.did = did
            this.country = country
            this.show = show
            this.VIEWMODE = VIEWMODE
            this.type = type
            this.url = url
            this.groupCode = groupCode
            this.version = version
            this.reviewUrl = reviewUrl
            this.scheme = scheme
        }

        /**
         * Adds the extra URL on top of the ten-field constructor.
         */
        constructor(
                did: String?,
                country: String?,
                show: Boolean,
                VIEWMODE: ViewMode,
                type: String?,
                url: String?,
                groupCode: String?,
                version: Int,
                reviewUrl: String?,
                scheme: String?,
                agreementExUrl: String?) : this(did, country, show, VIEWMODE, type, url, groupCode, version, reviewUrl, scheme) {
            this.agreementExUrl = agreementExUrl
        }

        /**
         * A Parcel is read by position, so this order must match writeToParcel field for field.
         */
        private fun readFromParcel(source: Parcel) {
            did = source.readString()
            country = source.readString()
            show = source.readInt() == 1
            VIEWMODE = ViewMode.getViewMode(source.readString())
            type = source.readString()
            url = source.readString()
            groupCode = source.readString()
            version = source.readInt()
            reviewUrl = source.readString()
            scheme = source.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(did)
            dest.writeString(country)
            // The boolean travels as 1 or 0, and readFromParcel treats only 1 as true.
            dest.writeInt(if (show) 1 else 0)
            // The mode travels as its string value, and a null mode as a null string, which the
            // lookup turns back into null.
            dest.writeString(VIEWMODE?.value)
            dest.writeString(type)
            dest.writeString(url)
            dest.writeString(groupCode)
            dest.writeInt(version)
            dest.writeString(reviewUrl)
            dest.writeString(scheme)
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        override fun describeContents(): Int {
            return 0
        }

		/**
		 * Identity is only type, country and scheme. For example, two terms entries for KR with
		 * the same scheme are equal even if their url or version differ.
		 */
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (javaClass != other?.javaClass) return false
			
			other as Agreement
			
			if (type != other.type) return false
			if (country != other.country) return false
			return scheme == other.scheme
		}
		
		/**
		 * Uses the same three fields as equals, folded with the usual 31 multiplier, so equal
		 * agreements hash alike.
		 */
		override fun hashCode(): Int {
			var result = type?.hashCode() ?: 0
			result = 31 * result + (country?.hashCode() ?: 0)
			result = 31 * result + (scheme?.hashCode() ?: 0)
			return result
		}
		
        /**
         * Prints the ten parceled fields; parameter and agreementExUrl are left out.
         */
        override fun toString(): String {
            return "Agreement : \n" +
                    "  did: $did\n" +
                    "  country: $country\n" +
                    "  show: $show\n" +
                    "  VIEWMODE: $VIEWMODE\n" +
                    "  type: $type\n" +
                    "  url: $url\n" +
                    "  groupCode: $groupCode\n" +
                    "  version: $version\n" +
                    "  reviewUrl: $reviewUrl\n" +
                    "  scheme: $scheme\n"
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that the
         * Parcelable mechanism looks up when it rebuilds an Agreement.
         */
        companion object CREATOR : Parcelable.Creator<Agreement> {
            override fun createFromParcel(parcel: Parcel): Agreement {
                return Agreement(parcel)
            }

            override fun newArray(size: Int): Array<Agreement?> {
                return arrayOfNulls(size)
            }
        }
    }
}
