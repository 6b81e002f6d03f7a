package com.galvivo.authv4

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderHive
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.ui.HiveUiActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds one shared sign-in state for the process. Each entry point snapshots these fields and runs
 * the same guard order: listener, setup, in-progress, signed-in player.
 */
object AuthV4Impl: HiveAuthV4 {
    private val setupScope: CoroutineScope = CoroutineScope(defaultDispatcher)
    private val mainLooperHandler = Handler(Looper.getMainLooper())
    /**
     * When true, conflict and adult-confirm calls are refused with AuthV4InProgress.
     * resolveConflict and selectConflict set it before starting their provider work. In this file
     * it is cleared only in the resolveConflict branch that has no provider instance.
     */
    private var isInProgressSign = false
    private var isSetup = false
    private var playerInfo: AuthV4.PlayerInfo? = null
    private var recentConflictPlayerInfo: AuthV4.PlayerInfo? = null
    private var recentCustomSignInAuthKey: String? = null
    private var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null

    override fun resolveConflict(listener: AuthV4.AuthV4ResolveConflictListener?) {
        LoggerImpl.i(AuthV4.TAG, "resolveConflict")

        val fApiName = LoggerImpl.getCallMethodName(2)
        // These are read once at entry, so every check below sees the same values even if the
        // fields change during the call.
        val playerInfo = AuthV4Impl.playerInfo;
        val conflictPlayerInfo = AuthV4Impl.recentConflictPlayerInfo;
        val customSignInAuthKey = AuthV4Impl.recentCustomSignInAuthKey;

        // With no listener there is nowhere to send a result, so the call only logs and returns.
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
            // Even an immediate rejection reaches the listener through the main thread.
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

        // A guest conflict player is rejected with the same code as a missing one.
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
        // A null or blank auth key selects the standard provider map. Any other key selects the
        // custom map. Only the first entry is used, and an empty map leads to the error below.
        if (customSignInAuthKey == null || customSignInAuthKey.isBlank()) {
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

            // This is set before logout starts, so a second resolveConflict or selectConflict
            // during the logout gets AuthV4InProgress.
            AuthV4Impl.isInProgressSign = true;
            val authV4Provider = AuthV4ProviderAdapter.getInstance(
                    providerType = providerType
            )
            // getInstance can return null. The else branch then clears the conflict state and
            // reports code 0 without calling logout.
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
            // selectConflict errors are routed through onSignInFinish with no player info rather
            // than being posted directly.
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
            // This is set before either path runs, so any new conflict call is refused until the
            // flag is cleared.
            AuthV4Impl.isInProgressSign = true;
            // Choosing the current player's id takes the bind path. Any other value takes the
            // switch path, which also receives the custom auth key.
            if (playerInfo.playerId == selectedPlayerId) {
                internalSelectConflictBind(
                        localPlayerInfo = playerInfo,
                        conflictPlayerInfo = conflictPlayerInfo,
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

    /**
     * A null argument is stored here and replaces any existing listener.
     */
    override fun setCheckProviderListener(checkProviderListener: AuthV4.AuthV4CheckProviderListener?) {
        AuthV4Impl.checkProviderListener = checkProviderListener
    }

    override fun setFacebookPermission(permission: List<String>?) {
        // A null list leaves the configured permissions unchanged.
        permission?.let {
            com.galvivo.core.Configuration.setFacebookPermissionList(it)
        }
    }

    /**
     * Unlike setCheckProviderListener, a null argument is rejected here and the current listener
     * is kept.
     */
    override fun setProviderChangedListener(listener : AuthV4.AuthV4CheckProviderListener?) {
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[setProviderChangedListener] AuthV4SignInListener is null");
            return;
        }

        checkProviderListener = listener;
    }

    override fun setRecentConflictPlayerInfo(playerInfo: AuthV4.PlayerInfo) {
        AuthV4Impl.recentConflictPlayerInfo = playerInfo
    }

    /**
     * Setup runs on setupScope and this call returns before it finishes. isSetup is not set in
     * this method.
     */
    override fun setup(setupListener: AuthV4.AuthV4SetupListener?) {
        setupScope.launch(
            block = AuthV4SetupCoroutine(setupListener)
        )
    }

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
            // posting to the main looper always defers the callback until after this method has
            // returned, even on the main thread.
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

        // A single read means the null check and the callback below use the same player.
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

        val callback = ShowAdultConfirmCallback(
                localPlayerInfo = localPlayerInfo,
                fApiName = fApiName,
                listener = listener
        )
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)
        intent.putExtra("hive_ui_activity_window_resize_on_keyboard", true)
        // The UI is started from HiveActivity.recentActivity.
        HiveUiActivity.launch(context = HiveActivity.recentActivity, intent = intent, callback = callback)
    }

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

        // Unlike the conflict calls, this method does not check isInProgressSign or require a
        // signed-in player. With no player it goes straight to internalShowChatbotInquiry.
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
        val authV4ProviderHive = AuthV4ProviderHive
        val membershipSession = authV4ProviderHive.getMembershipSession()
        // The membership session is rebuilt from player info only when the player has a HIVE
        // provider and the cached session is null or blank. Otherwise the existing session, or
        // none, is used directly.
        if (hiveProviderInfo != null
                && localPlayerInfo != null
                && (membershipSession == null
                        || membershipSession.isBlank())) {
            authV4ProviderHive.getMembershipSessionFromPlayerInfo(
                    localPlayerInfo = localPlayerInfo,
                    callback = ShowChatbotInquiryCallback(
                            fApiName = fApiName,
                            chatInfo = additionalInfo,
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

}
