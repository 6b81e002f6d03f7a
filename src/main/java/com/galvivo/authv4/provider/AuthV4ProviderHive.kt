/*
 * Adapts the Hive membership module, found at runtime, into the provider adapter, so Hive sign-in,
 * sign-out, profile and session queries follow the same listener flow as other providers. The
 * module is resolved lazily on first use. When it is absent, sign-in and session queries answer
 * with a -13 library-missing result, and other calls fall back to empty values. Sign-in and
 * sign-out update the shared providerUserId and isLogIn state before the listener hears the
 * result. The session token is read from the module on each access.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.authv4.AuthV4Network
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderHiveMembership

internal object AuthV4ProviderHive: AuthV4ProviderAdapter(AuthV4.ProviderType.HIVE) {
    /**
     * Resolved once, on first use, by class name. The safe cast yields null both when no module is
     * registered under that name and when the registered one is not a ProviderHiveMembership, and
     * lazy keeps that null for the object's lifetime.
     */
    private val hiveMembership: ProviderHiveMembership? by lazy {
        HiveModuleManager.getHiveModule(ProviderHiveMembership::class.java.name) as? ProviderHiveMembership
    }

    /**
     * Set by sign-in; read, it is the session the membership module holds now.
     */
    override var userToken: String? = null
        get() = hiveMembership?.hiveSession

    /* ****************************************************************************************************************
     *
     * MEMBERSHIP 연동 API
     *
     * ****************************************************************************************************************/
    fun getMembershipSession(): String? {
        // Reads the module's member session directly, so it is null whenever the module is
        // missing.
        return hiveMembership?.memberSession
    }

    fun getMembershipSessionFromPlayerInfo(playerInfo: AuthV4.PlayerInfo, listener: (ResultAPI) -> Unit) {
        if (hiveMembership != null) {
            // A null or blank member session counts as failure even though the module call
            // returned; the module's result is folded into the message text so the cause stays
            // visible.
            hiveMembership?.getSession(playerInfo) { result, hiveSession, memberSession ->
                listener.invoke(if (memberSession.isNullOrBlank()) ResultAPI(ResultAPI.Code.AuthV4SessionNotExist, "membership session does not exist. $result") else ResultAPI())
            }
        } else {
            // Reported synchronously on the caller's thread, unlike the not-supported replies,
            // which are posted to the main handler.
            listener.invoke(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveMembership does not exist."))
        }
    }

    /* ****************************************************************************************************************
     *
     * 상속 API
     *
     * ****************************************************************************************************************/
    override fun getFriends(listener: ProviderFriendsListener) {
        val msg = "[Provider ${idpType}] [getFriends] Hive is not supported provider."
        LoggerImpl.w(msg)
        // Always a -2 not-supported result with no friend list, delivered later through the
        // main-thread handler rather than inside this call.
        mainThreadHandler.post { listener.onProviderFriendsListener(ResultAPI(-2, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends, msg), null) }
    }

    /**
     * Same as requesting a profile with no listener to notify.
     */
    override fun getProfile() { getProfile(null) }

    override fun isProvisionalKey(): Boolean {
        // Returns true unconditionally; unlike Weverse, no module configuration is consulted.
        return true
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[Provider Hive] Login")

        if (hiveMembership == null) {
            LoggerImpl.w("[Provider Hive] login - HiveMembership does not exist.")
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveMembership does not exist."))
        } else {
            // The device ID falls back to an empty string when none is stored, so the module is
            // still called rather than failing here.
            val deviceId = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""

            hiveMembership?.login(HiveActivity.getRecentActivity(), AuthV4Impl.playerInfo, deviceId) { hiveId: String?, hiveToken: String?, memberSession: String? ->
                var result = ResultAPI()

                // All three values must be present. A blank one in any position, such as an ID and
                // token with no member session, is reported as a -6 cancel, and a failed attempt
                // leaves providerUserId and isLogIn as they were.
                if (hiveId.isNullOrBlank() || hiveToken.isNullOrBlank() || memberSession.isNullOrBlank()) {
                    result = ResultAPI(-6, ResultAPI.Code.AuthV4HIVECancel, "Canceled.")
                } else {
                    myProviderInfo.providerUserId = hiveId
                    isLogIn = true
                }

                // Success and cancel both reach the listener through the same toMainThread path.
                toMainThread(result, listener)
            } ?: listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveMembership does not exist."))
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d("[Provider Hive] logout")
        // Module sign-out is skipped when the module is absent, but local state below is still
        // cleared and success still reported.
        hiveMembership?.logout()

        myProviderInfo.providerUserId = ""
        isLogIn = false

        // State is cleared before this post, so by the time the listener runs the provider already
        // reads as logged out.
        mainThreadHandler.post {
            LoggerImpl.d("[Provider Hive] logout success.")
            toMainThread(ResultAPI(), listener)
        }
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // The flag is not used; both overloads behave the same.
        logout(logoutListener)
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.i("[Provider ${idpType}] getProfile.")
        // Copies name and image from the module into the inherited fields before the base class
        // handles the listener, using empty strings when the module or a value is missing.
        userProfileImage = hiveMembership?.profileImg ?: ""
        userName = hiveMembership?.profileName ?: ""

        super.getProfile(listener)
    }
}
