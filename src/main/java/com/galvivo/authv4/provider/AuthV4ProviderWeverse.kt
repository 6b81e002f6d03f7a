/*
 * Wraps the Weverse module, found at runtime, as a sign-in provider. Login checks that the module
 * exists, that it has a client ID, and that no attempt is already running, then hands the recent
 * activity to the module and records the member ID and token it returns. Logout clears those same
 * fields and always reports success. Friends and profile queries are not supported and answer with
 * a -2 result posted to the main-thread handler. The isLoginProgress flag is set by login before
 * calling the module and cleared first thing in the callback, so a second login in that window is
 * rejected.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderWeverse

internal object AuthV4ProviderWeverse : AuthV4ProviderAdapter(AuthV4.ProviderType.WEVERSE) {
    /**
     * Looked up once by class name on first use; null when the module is absent or of another
     * type.
     */
    private val weverse: ProviderWeverse? by lazy {
        HiveModuleManager.getHiveModule(ProviderWeverse::class.java.name) as? ProviderWeverse
    }

    // 중복 로그인 방지용
    internal var isLoginProgress = false

    /* ****************************************************************************************************************
     *
     * 상속 API
     *
     * ****************************************************************************************************************/
    override fun getFriends(listener: ProviderFriendsListener) {
        val message = "[AuthV4ProviderWeverse] getFriends() - not supported."
        LoggerImpl.w(message)
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(-2, ResultAPI.Code.AuthV4WeverseNotSupported, message), null)
        }
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        val message = "[AuthV4ProviderWeverse] getProfile() - not supported."
        LoggerImpl.w(message)
        mainThreadHandler.post {
            // The listener is optional; with null nothing is reported, though the warning is still
            // logged.
            listener?.onProviderGetProfileListener(ResultAPI(-2, ResultAPI.Code.AuthV4WeverseNotSupported, message))
        }
    }

    override fun isProvisionalKey(): Boolean {
        // True only when the module exists and its client ID is non-blank. A missing module or a
        // null client ID makes the chain null, and null == false is false; a blank ID gives true
        // == false, also false.
        return weverse?.weverseClientId?.isNullOrBlank() == false
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.i("[AuthV4ProviderWeverse] Weverse Login")
        if (weverse == null) {
            LoggerImpl.w("[AuthV4ProviderWeverse] login - Weverse does not exist.")
            // Reported synchronously, unlike the later failures, which go through toMainThread.
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Weverse does not exist."))
            return
        }

        // Checks run in order: missing module (-13), then missing client ID (-1), then a login
        // already running (-3); only the first failing check is reported.
        if (isProvisionalKey() == false) {
            val result = ResultAPI(-1, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist")
            toMainThread(result, listener)
            return
        }

        if (isLoginProgress == true) {
            LoggerImpl.w("[AuthV4ProviderWeverse] login in progress")
            val result = ResultAPI(-3, ResultAPI.Code.AuthV4WeverseInProgressLoginLogout, "[AuthV4ProviderWeverse] login in progress")
            toMainThread(result, listener)
            return
        } else {
            // Set before the module call; any login arriving before the callback runs takes the -3
            // branch above.
            isLoginProgress = true
        }

        weverse?.login(HiveActivity.getRecentActivity()) { weverseMemberId: String?, userToken: String?, errorMsg: String? ->
            isLoginProgress = false

            // Either value blank counts as a -6 cancel carrying the module's error message, and it
            // wipes identity, token and isLogIn so no earlier login lingers.
            if (weverseMemberId.isNullOrBlank() || userToken.isNullOrBlank()) {
                myProviderInfo.providerUserId = ""
                // Qualified with the object name because the lambda parameter userToken shadows
                // the property here.
                AuthV4ProviderWeverse.userToken = null
                isLogIn = false

                val result = ResultAPI(-6, ResultAPI.Code.AuthV4WeverseLoginCancel, errorMsg)
                toMainThread(result, listener)
            } else {
                myProviderInfo.providerUserId = weverseMemberId
                AuthV4ProviderWeverse.userToken = userToken
                isLogIn = true

                val result = ResultAPI()
                toMainThread(result, listener)
            }
        } ?: listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Weverse does not exist."))
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.i("[AuthV4ProviderWeverse] Weverse Logout")
        // Local state is cleared and success reported whether or not the module exists.
        weverse?.logout()

        myProviderInfo.providerUserId = ""
        userToken = null
        isLogIn = false

        val result = ResultAPI()
        toMainThread(result, listener)
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
}
