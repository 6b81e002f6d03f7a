/*
 * Base of the SocialV4 providers and their registry. Each provider is an object built on this
 * class for one ProviderType; getInstance answers the registered one, or null for a type that has
 * no provider here (FACEBOOK, QQ, ...). The host activity's lifecycle reaches every provider
 * through the companion's onActivity* calls. A provider answers only the calls it overrides; any
 * other call is answered at once as not supported.
 */
package com.galvivo.socialv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject

abstract class SocialV4ProviderAdapter(val providerType: SocialV4.ProviderType) {

    fun interface SocialV4RequestListener {
        fun onComplete(resultAPI: ResultAPI, jsonData: String)
    }

    fun interface SocialSchemeListener {
        fun onResult(jsonData: JSONObject)
    }

    fun interface SocialV4GoogleProfileListener {
        fun onProfile(resultAPI: ResultAPI, profileList: ArrayList<SocialV4GoogleProfile>?)
    }

    fun interface ShowCommunityListener {
        fun onShowCommunity(resultAPI: ResultAPI)
    }

    /**
     * One Google account as the profile calls report it. Every field starts as an empty string.
     */
    class SocialV4GoogleProfile {
        var userId: String = ""
            private set
        var userToken: String = ""
            private set
        var email: String = ""
            private set
        var displayName: String = ""
            private set
        var profileImageUrl: String = ""
            private set

        fun setUserId(userId: String) { this.userId = userId }
        fun setUserToken(userToken: String) { this.userToken = userToken }
        fun setEmail(email: String) { this.email = email }
        fun setDisplayName(displayName: String) { this.displayName = displayName }
        fun setProfileImageUrl(profileImageUrl: String) { this.profileImageUrl = profileImageUrl }

        override fun toString() = "SocialV4GoogleProfile(userId=$userId, email=$email, displayName=$displayName)"
    }

    /** The "service" name the provider's scheme answers and server requests carry. */
    abstract fun getServiceName(): String?

    abstract fun isConnected(): Boolean

    abstract fun disconnect()

    private fun notSupported(api: String): ResultAPI {
        val message = "[SocialV4Provider $providerType] $api is not supported."
        LoggerImpl.w(message)
        return ResultAPI(-2, ResultAPI.Code.SocialInvalidParam, message)
    }

    private fun answerSchemeNotSupported(type: String, listener: SocialSchemeListener) {
        LoggerImpl.w("[SocialV4Provider $providerType] $type is not supported.")
        listener.onResult(JSONObject().apply {
            put("service", getServiceName())
            put("type", type)
            put("error_code", -101)
        })
    }

    /** Returns 0 once the listener has been answered or the request has started, -9 otherwise. */
    open fun isAuthorized(listener: SocialV4RequestListener): Int {
        listener.onComplete(notSupported("isAuthorized"), JSONObject().toString())
        return -9
    }

    open fun requestSocialConnect(listener: SocialV4RequestListener): Int {
        listener.onComplete(notSupported("requestSocialConnect"), JSONObject().toString())
        return -9
    }

    open fun requestPlayerId(listener: SocialV4RequestListener) {
        listener.onComplete(notSupported("requestPlayerId"), "")
    }

    open fun getMyGoogleProfile(listener: SocialV4GoogleProfileListener): Int {
        listener.onProfile(notSupported("getMyGoogleProfile"), arrayListOf())
        return -9
    }

    open fun getGoogleFriends(listener: SocialV4GoogleProfileListener): Int {
        listener.onProfile(notSupported("getGoogleFriends"), arrayListOf())
        return -9
    }

    /** True only for a provider backed by the Play Games (v2) module. */
    open fun isGamesV2(): Boolean = false

    open fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) =
        answerSchemeNotSupported("social/request_user_profile", listener)

    open fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) =
        answerSchemeNotSupported("social/request_user_token", listener)

    open fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) =
        answerSchemeNotSupported("social/request_friends", listener)

    open fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) =
        answerSchemeNotSupported("social/is_authorized", listener)

    open fun handleSocialLogoutScheme(listener: SocialSchemeListener) =
        answerSchemeNotSupported("social/logout", listener)

    open fun showCommunity(viewType: SocialV4.ViewType, url: String?, listener: ShowCommunityListener) {
        listener.onShowCommunity(notSupported("showCommunity"))
    }

    open fun sharePhoto(listener: (ResultAPI) -> Unit) {
        listener(notSupported("sharePhoto"))
    }

    /**
     * Hands a social-connect server answer to a provider's listener: the result as it came, and
     * the answer's JSON as a string (an empty object when there is none).
     */
    protected fun socialConnectCallback(listener: SocialV4RequestListener) =
        SocialHive.AsyncRequestListener { result, jsonData ->
            listener.onComplete(result, (jsonData ?: JSONObject()).toString())
        }

    // Host activity lifecycle, handed on by the companion. A provider that needs one overrides it.
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    open fun onActivityDestroyed() {}
    open fun onActivityNewIntent(intent: Intent?) {}
    open fun onActivityResumed(activity: Activity) {}
    open fun onActivitySaveInstanceState(outState: Bundle) {}
    open fun onActivityStarted() {}
    open fun onActivityStopped() {}

    companion object {
        /**
         * The providers this build has, one per type. Google and Play Games stay registered when
         * their sign-in module is absent: they then answer every call as unavailable.
         */
        private val providers: Map<SocialV4.ProviderType, SocialV4ProviderAdapter> by lazy {
            listOf(SocialV4ProviderHive, SocialV4ProviderGoogle, SocialV4ProviderGooglePlayGames)
                .associateBy { it.providerType }
        }

        @JvmStatic
        fun getInstance(providerType: SocialV4.ProviderType): SocialV4ProviderAdapter? = providers[providerType]

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
            providers.values.forEach { it.onActivityResult(requestCode, resultCode, data) }

        fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
            providers.values.forEach { it.onActivityCreated(activity, savedInstanceState) }

        fun onActivityDestroyed() = providers.values.forEach { it.onActivityDestroyed() }

        fun onActivityNewIntent(intent: Intent?) = providers.values.forEach { it.onActivityNewIntent(intent) }

        fun onActivityResumed(activity: Activity) = providers.values.forEach { it.onActivityResumed(activity) }

        fun onActivitySaveInstanceState(outState: Bundle) =
            providers.values.forEach { it.onActivitySaveInstanceState(outState) }

        fun onActivityStarted() = providers.values.forEach { it.onActivityStarted() }

        fun onActivityStopped() = providers.values.forEach { it.onActivityStopped() }
    }
}
