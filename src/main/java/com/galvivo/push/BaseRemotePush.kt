/*
 * Holds the shared state and lifecycle hooks of a remote push provider and sends the device token
 * to the server. The host calls initialize with any cached account, then forwards activity events;
 * login and logout drop that account and re-register, and onStart retries while isRequireSendToken
 * is set. registerToken is the single path to PushNetwork.tokens, and its outcome keeps that flag
 * current.
 */
package com.galvivo.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.galvivo.Push
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle

/**
 * BaseRemotePush
 *
 * 원격 푸시 구현체 base class
 *
 * @param context push 처리에 사용하는 context
 * @param remotePushType RemotePush의 타입
 */
internal abstract class BaseRemotePush protected constructor(
    val context: Context,
    val remotePushType: PushImpl.RemotePushType
) {

    var packageName: String? = null
    var isEnablePush = true
    var isRequireSendToken = false
    var isInitializedPush = false

    /**
     * class명으로 해당 class가 반영되어 있는지 확인
     * @param className 체크하고자 하는 class명
     * @return true(사용 가능), false
     */
    protected fun checkForAvailability(className: String): Boolean {
        // Class.forName throws when the class is absent from the build, so any exception reports
        // the provider as unavailable instead of propagating.
        return try {
            Log.d("Hive/Push", "checkIfServiceAvailable of <$className>")
            Class.forName(className)
            Log.d("Hive/Push", "checkIfServiceAvailable true : $className")
            true
        } catch (e: Exception) {
            Log.d("Hive/Push", "checkIfServiceAvailable return false")
            Log.d("Hive/Push", "checkIfServiceAvailable false : $className")
            false
        }
    }

    /**
     * Account sent with token registration until the next login or logout clears it.
     */
    private var cachedAccount: HiveLifecycle.HiveAccount? = null

    var baseRemotePushContext : Context = context

    open fun initialize(cachedAccount: HiveLifecycle.HiveAccount?) {
        this.cachedAccount = cachedAccount
    }

    open fun onLogin() {
        // Cleared before registering so the token is sent without the stale account.
        cachedAccount = null
        registerToken(null, "login")
    }

    open fun onLogout() {
        cachedAccount = null
        registerToken(null, "logout")
    }

     open fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}

     open fun onDestroy() {}

     open fun onNewIntent(activity: Activity, intent: Intent?) {}

     open fun onPause(activity: Activity) {}

     open fun onResume(activity: Activity) {}

    /**
     * onStart
     * 토큰 전송이 필요한 상태이면 다시 전송한다.
     * @param activity
     */
     open fun onStart(activity: Activity) {
        if (isRequireSendToken) {
            registerToken(null, "resume")
        }
     }

     open fun onStop(activity: Activity) {}

    /**
     * registerToken
     * 계정 정보와 deviceToken을 서버에 전송한다.
     *
     * @param remotePush deviceToken
     * @param logMessage 로그에 남길 메시지
     */
    fun registerToken(remotePush: Push.RemotePush?, logMessage: String) {
        LoggerImpl.dL(
            Push.TAG, """
            [PushImpl::registerToken]
            remotePush     : $remotePush
            remotePushType : $remotePushType
            logMessage     : $logMessage
            
        """.trimIndent()
        )
        val callbackID = LoggerImpl.getCallMethodName(2)
        // Under the age-gate rule the method returns without sending and leaves isRequireSendToken
        // unchanged.
        if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
            LoggerImpl.i(Push.TAG, "[registerToken] Push can't use because of age gate under 13 rule.")
            return
        }
        // The flag is set from the negated return value of tokens, and the callback sets it to
        // true whenever the server response fails, which makes the next onStart send again.
        isRequireSendToken = !PushNetwork.tokens(
            cachedAccount, remotePush, remotePushType, logMessage
        ) { tokens ->
            isRequireSendToken = !tokens.response.isSuccess
            LoggerImpl.apiCallbackLog(
                Push.TAG,
                callbackID,
                tokens.response.result.toString()
            )
        }
    }
}
