package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Module
import com.galvivo.logger.LoggerImpl
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * One sign-in provider (Google, Play Games, Apple, Weverse, Hive membership...): its signed-in
 * user, token and profile, and its login/logout. The companion is the registry of the providers
 * the SDK offers, keyed by provider type.
 */
abstract class AuthV4ProviderAdapter(val idpType: AuthV4.ProviderType) {

    fun interface ProviderLoginListener {
        fun onProviderLoginListener(result: ResultAPI)
    }

    fun interface ProviderLogoutListener {
        fun onProviderLogoutListener(result: ResultAPI)
    }

    fun interface ProviderGetProfileListener {
        fun onProviderGetProfileListener(result: ResultAPI)
    }

    /**
     * friends: the provider user ids of the player's friends, null on failure.
     */
    fun interface ProviderFriendsListener {
        fun onProviderFriendsListener(result: ResultAPI, friends: ArrayList<String>?)
    }

    val myProviderInfo = AuthV4.ProviderInfo(idpType)
    val mainThreadHandler = Handler(Looper.getMainLooper())

    open var userToken: String? = null
    var userCode: String? = null
    var userName: String? = null
    var userProfileImage: String? = null
    var isLogIn = false

    /**
     * Whether the provider's e-mail is to be asked for at sign-in (sent as is_email).
     */
    var idpGetEmailState = false

    val userId: String get() = myProviderInfo.providerUserId
    val idpAppId: String? get() = myProviderInfo.providerAppId

    /**
     * The version of the provider's outside library, for the setup log.
     */
    open val authSDKVersion: String get() = ""

    /**
     * True when the app's configuration holds the key this provider needs to sign in.
     */
    open fun isProvisionalKey(): Boolean = false

    abstract fun login(listener: ProviderLoginListener)

    abstract fun logout(listener: ProviderLogoutListener)

    open fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) = logout(logoutListener)

    open fun getFriends(listener: ProviderFriendsListener) {
        val message = "[Provider $idpType] getFriends - not supported provider."
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(-2, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends, message), null)
        }
    }

    open fun getProfile() = getProfile(null)

    /**
     * userName and userProfileImage are what the provider knows; this only reports them ready.
     */
    open fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.d("[Provider $idpType] getProfile: $userName, $userProfileImage")
        mainThreadHandler.post { listener?.onProviderGetProfileListener(ResultAPI()) }
    }

    fun toMainThread(result: ResultAPI, listener: ProviderLoginListener) {
        mainThreadHandler.post { listener.onProviderLoginListener(result) }
    }

    fun toMainThread(result: ResultAPI, listener: ProviderLogoutListener) {
        mainThreadHandler.post { listener.onProviderLogoutListener(result) }
    }

    // Activity events a provider may need for its sign-in screens.
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    open fun onActivityResumed(activity: Activity) {}
    open fun onActivityNewIntent(intent: Intent?) {}
    open fun onActivitySaveInstanceState(outState: Bundle) {}
    open fun onActivityStarted() {}
    open fun onActivityStopped() {}
    open fun onActivityDestroyed() {}

    companion object {
        private val providers = ConcurrentHashMap<AuthV4.ProviderType, AuthV4ProviderAdapter>()

        /**
         * The SDK's own providers; other types come from a registered AuthV4Module.
         */
        private fun create(providerType: AuthV4.ProviderType): AuthV4ProviderAdapter? = when (providerType) {
            AuthV4.ProviderType.HIVE -> AuthV4ProviderHive
            AuthV4.ProviderType.GOOGLE -> AuthV4ProviderGoogle
            AuthV4.ProviderType.GOOGLE_PLAY_GAMES -> AuthV4ProviderGooglePlayGames
            AuthV4.ProviderType.SIGNIN_APPLE -> AuthV4ProviderAppleSignIn
            AuthV4.ProviderType.WEVERSE -> AuthV4ProviderWeverse
            else -> AuthV4Module.getProvider(providerType)?.providerModuleInstance
        }

        /**
         * The provider of this type, registered on first use; null when there is none (guest, auto).
         */
        fun getInstance(providerType: AuthV4.ProviderType): AuthV4ProviderAdapter? =
            providers[providerType] ?: create(providerType)?.also { providers[providerType] = it }

        /**
         * Logs out every registered provider that is signed in; the listener gets one success
         * after the last of them answered (failures are only logged).
         */
        fun allLogout(listener: ProviderLogoutListener) {
            val signedIn = providers.values.filter { it.isLogIn }
            if (signedIn.isEmpty()) {
                listener.onProviderLogoutListener(ResultAPI())
                return
            }
            val remaining = AtomicInteger(signedIn.size)
            signedIn.forEach { provider ->
                provider.logout({ result ->
                    if (result.isFailure) LoggerImpl.w("[Provider ${provider.idpType}] logout failed: $result")
                    if (remaining.decrementAndGet() == 0) listener.onProviderLogoutListener(ResultAPI())
                }, true)
            }
        }

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = providers.values.forEach { it.onActivityResult(requestCode, resultCode, data) }
        fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = providers.values.forEach { it.onActivityCreated(activity, savedInstanceState) }
        fun onActivityResumed(activity: Activity) = providers.values.forEach { it.onActivityResumed(activity) }
        fun onActivityNewIntent(intent: Intent?) = providers.values.forEach { it.onActivityNewIntent(intent) }
        fun onActivitySaveInstanceState(outState: Bundle) = providers.values.forEach { it.onActivitySaveInstanceState(outState) }
        fun onActivityStarted() = providers.values.forEach { it.onActivityStarted() }
        fun onActivityStopped() = providers.values.forEach { it.onActivityStopped() }
        fun onActivityDestroyed() = providers.values.forEach { it.onActivityDestroyed() }
    }
}
