package com.galvivo.authv4

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4MaintenanceListener
import com.galvivo.AuthV4.ProviderType
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.appupdate.AppUpdate
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderHive
import com.galvivo.base.Android
import com.galvivo.base.EmulatorDetector
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.social.HiveGraph
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object AuthV4Impl: HiveAuthV4 {
    /**
     * SupervisorJob keeps one failing child from cancelling the other coroutines launched in the
     * same context.
     */
    val defaultDispatcher: CoroutineContext = Dispatchers.Default + SupervisorJob()
    val ioDispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
    private val setupScope = CoroutineScope(defaultDispatcher)

    val mainLooperHandler = Handler(Looper.getMainLooper())

    const val AUTHV4_AGREEMENT_ACTION = "com.galvivo.authv4.AUTHV4_AGREEMENT"

    var isInProgressSetup = false
    var isSetup = false
    var isInProgressSign = false
    var isInProgressTerms = false
    var recentConflictPlayerInfo: AuthV4.PlayerInfo? = null
    var recentCustomSignInAuthKey: String? = null
    var isAutoSignIn = false

    private var playerInfo: AuthV4.PlayerInfo? = null

    var internalAuthV4SetupListener: AuthV4.AuthV4SetupListener? = null
    private val idpList = ArrayList<ProviderType>()
    private var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null


    private fun checkBlacklistError(
        message: String,
        tagAPI: String,
        listener: AuthV4MaintenanceListener
    ) {
        // Always reports AuthV4NeedSignIn with the given message, and passes no maintenance info
        // to the listener.
        val error = ResultAPI(
            -9,
            ResultAPI.Code.AuthV4NeedSignIn,
            message
        )
        LoggerImpl.apiCallbackLog(AuthV4.TAG, tagAPI, error.toString())
        listener.onAuthV4Maintenance(error, null)
    }

    private fun checkBlacklistSuccess(
        tagAPI: String,
        result: ResultAPI,
        listener: AuthV4MaintenanceListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, tagAPI, result.toString())
        listener.onAuthV4Maintenance(result, null)
    }

    private fun checkMaintenanceResult(
        tagAPI: String,
        result: ResultAPI,
        listener: AuthV4MaintenanceListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, tagAPI, result.toString())
        listener.onAuthV4Maintenance(result, null)
    }

    private fun getMaintenanceActionType(type: AuthV4.AuthV4MaintenanceActionType): MaintenanceDialog.MaintenanceActionType {
        // The when is exhaustive with no else branch, so adding a constant to
        // AuthV4MaintenanceActionType stops compilation until it is mapped here.
        return when(type) {
            AuthV4.AuthV4MaintenanceActionType.UNDEFINED -> MaintenanceDialog.MaintenanceActionType.UNDEFINED
            AuthV4.AuthV4MaintenanceActionType.TIMEOVER -> MaintenanceDialog.MaintenanceActionType.TIMEOVER
            AuthV4.AuthV4MaintenanceActionType.OPEN_URL -> MaintenanceDialog.MaintenanceActionType.OPEN_URL
            AuthV4.AuthV4MaintenanceActionType.EXIT -> MaintenanceDialog.MaintenanceActionType.EXIT
            AuthV4.AuthV4MaintenanceActionType.DONE -> MaintenanceDialog.MaintenanceActionType.DONE
        }
    }

    fun checkEmulator() {
        val tag = "EmulatorDetector"
        val causeKey = "EmulatorCause"
        val savedEmulatorName = Property.INSTANCE.getValue(tag,"")
        val savedCause= Property.INSTANCE.getValue(causeKey,"")

        val activity = HiveActivity.getRecentActivity()
        val detector = EmulatorDetector(activity)
        try {
            val emulator = detector.checkEmulator()
            // The clipboard copy and the toast happen only when logging is enabled, and they run
            // on the main thread because Toast needs it.
            if (emulator != null && Configuration.getUseLog()) {
                Android.runOnMainThread {
                    Android.copyToClipboard(activity, tag, emulator.cause)
                    Toast.makeText(activity, emulator.emulatorName, Toast.LENGTH_LONG).show()
                }
            }

            // The saved name is empty and an emulator is detected: store both name and cause and
            // report once.
            if (savedEmulatorName.isEmpty() && emulator != null) {
                Property.INSTANCE.setValue(tag, emulator.emulatorName)
                Property.INSTANCE.setValue(causeKey, emulator.cause)
                AnalyticsImpl.sendClientEmulatorBaseDataLog(emulator.emulatorName, emulator.cause)
            } else if (savedEmulatorName.isNotEmpty() && emulator == null) {
                Property.INSTANCE.setValue(causeKey, "")
                AnalyticsImpl.sendClientEmulatorBaseDataLog(savedEmulatorName, "")
                Property.INSTANCE.setValue(tag, savedEmulatorName)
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

    fun checkGDPRAgreement(playerInfo: AuthV4.PlayerInfo, callback: () -> Unit) {
        AuthV4Network.getPolicy(playerInfo, "GDPR", GDPRAgreementCallback(callback))
    }

    fun createMaintenanceRunnable(index: Int, maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>, listener: MaintenanceDialog.OnDismissListener): Runnable {
        LoggerImpl.i(AuthV4.TAG, "[Setup : $index. process Maintenance : create Maintenance Runnable]")
        // The list is read with index only when the runnable executes, so index must still be
        // valid at that time.
        return Runnable {
            AppUpdate.launchAppUpdateFlow(
                AppUpdate.appUpdateType(maintenanceInfoList[index]),
                MaintenanceAppUpdateCallback(maintenanceInfoList, index, listener)
            )
        }
    }

    fun getAccountV4(): HiveLifecycle.HiveAccount {

        val accountV4: HiveLifecycle.HiveAccount = HiveLifecycle.HiveAccount()

        if (isSetup) {
            val iProviderType = "v4"
            accountV4.vidType = iProviderType
            val info = AuthV4Impl.playerInfo
            if (info != null) {
                // A playerId of 0 is reported as no vid rather than the string "0".
                accountV4.vid = if (info.playerId == 0L) null else info.playerId.toString()
                accountV4.accessToken = info.playerToken
                accountV4.did = info.did
                val data = info.providerInfoData[ProviderType.HIVE] as AuthV4.ProviderInfo?
                if (data != null) {
                    accountV4.uid = data.providerUserId
                    accountV4.uidSession = AuthV4ProviderHive.getUserToken()
                }

                // A blank HIVE user id clears both uid and its session token, so the two are
                // always either both set or both null.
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
     * Blocks the calling thread on up to two latches plus one wait per uid, so this must not run
     * on the main thread. An interrupt is only logged and the method continues as if the wait had
     * finished.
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
            getProviderFriendsListLatch.await()

        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // When no uids were collected the method returns without calling the listener at all.
        if(mUids.element.isEmpty()) {
            LoggerImpl.w(AuthV4.TAG, " Get Profile mUids is empty")
            return
        }

        val uidMap = HashMap<String, Long>()
        // Counts down once per uid. The listener below fires only after every uid has been
        // answered, so uidMap is complete when it is handed over.
        val getProfileLatch = CountDownLatch(mUids.element.size)

        // Requests are sent one at a time. A fresh single-count latch is installed before each
        // send, and the loop waits on it before issuing the next uid.
        AuthV4Network.GetIdpUidCountDown.loopLatch = CountDownLatch(1)
        for (i in mUids.element.indices) {
            LoggerImpl.iL(AuthV4.TAG, " RUN Intenal playerGetIdpUid $i")
            LoggerImpl.iR(AuthV4.TAG, " RUN Intenal playerGetIdpUid")
            AuthV4Network.getIdpUid(info, providerType, mUids.element[i],
                ProviderFriendsCallback( uidMap, fApiName, getProfileLatch))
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
            getProfileLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
       // Always reports success here, even if some uids produced no entry in uidMap.
       listener.onGetProviderFriendsList(ResultAPI(), providerType, uidMap)
    }

    fun internalConnect(localPlayerInfo: AuthV4.PlayerInfo, provider: AuthV4ProviderAdapter, fApiName: String, listener: AuthV4.AuthV4ConnectListener) {
        LoggerImpl.i(AuthV4.TAG, "[internalConnect]")

        AuthV4Network.connect(localPlayerInfo, provider, InternalConnectCallback(
            localPlayerInfo, provider, fApiName, listener))
    }

    private fun internalCustomConnect(localPlayerInfo: AuthV4.PlayerInfo, authKey: String, fApiName: String, listener: AuthV4.AuthV4ConnectListener) {
        LoggerImpl.i(AuthV4.TAG, "[internalCustomConnect]")

        AuthV4Network.customAuthConnect(localPlayerInfo, authKey, CustomConnectCallback(
            localPlayerInfo, fApiName, listener))
    }

    fun internalCustomSignInProvider(authKey : String, player: String, fApiName: String, listener: AuthV4.AuthV4SignInListener) {
        LoggerImpl.i(AuthV4.TAG, "internalCustomSignInProvider")

        AuthV4Network.customAuthSignInIdp(authKey, player, CustomSignInCallback(
            fApiName, listener))
    }

    private fun internalSelectConflictBind(localPlayerInfo: AuthV4.PlayerInfo, localRecentConflictPlayerInfo: AuthV4.PlayerInfo, conflictProviderInfo: AuthV4.ProviderInfo, fApiName: String, listener: AuthV4.AuthV4SignInListener) {
        LoggerImpl.i(AuthV4.TAG, "internalSelectConflictBind")

        AuthV4Network.selectIdp(
            localPlayerInfo,
            localRecentConflictPlayerInfo,
            conflictProviderInfo,
            SelectConflictBindCallback(
                conflictProviderInfo, fApiName, listener
            )
        )
    }

    private fun internalSelectConflictSwitch(localPlayerInfo: AuthV4.PlayerInfo, conflictProviderInfo: AuthV4.ProviderInfo, customSignInAuthKey: String?, fApiName: String, listener: AuthV4.AuthV4SignInListener) {
        LoggerImpl.i(AuthV4.TAG, "internalSelectConflictSwitch")

        // Logs out every linked provider except the one that won the conflict, before signing in
        // with it.
        for (type in localPlayerInfo.providerInfoData.keys) {
            if (type == conflictProviderInfo.providerType)
                continue

            val provider = AuthV4ProviderAdapter.getInstance(type) ?: continue
            provider.logout(LogoutCallback())
        }

        // The pending conflict state is cleared before the new sign-in starts, so it cannot be
        // reused by a later selection.
        recentConflictPlayerInfo = null
        recentCustomSignInAuthKey = null

        // A null or blank key falls back to the regular provider sign-in. Otherwise the custom
        // sign-in runs with an empty player string.
        if(customSignInAuthKey.isNullOrBlank()) {
            signInProvider(fApiName, conflictProviderInfo.providerType, listener)
        } else {
            internalCustomSignInProvider(customSignInAuthKey.toString(), "", fApiName, listener)
        }
    }

    fun internalShowInquiry(fApiName: String, listener: AuthV4.AuthV4ShowInquiryListener) {
        val membershipId = AuthV4ProviderHive.getMembershipSession()

        // The membership session is added to the default graph data only when one exists.
        // Otherwise the inquiry opens without it.
        if (membershipId != null)
            HiveGraph.addDefaultData("peppermint", membershipId)
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)
        intent.putExtra("hive_ui_activity_window_resize_on_keyboard", true)

        HiveUiActivity.launch(
            HiveActivity.getRecentActivity(),
            intent,
            InquiryCallback(
                fApiName,
                listener
            )
        )
    }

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
            ChatbotInquiryCallback(
                additionalInfo,
                fApiName,
                listener
            )
        )
    }


}
