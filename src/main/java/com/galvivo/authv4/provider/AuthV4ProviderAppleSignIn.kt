/*
 * Implements the Sign in with Apple provider for AuthV4 login. A login checks that the Apple
 * sign-in module is loaded and has a service id, and returns at once if a token is already held.
 * Otherwise it asks the module for an authorization code, which getTokenWithAuthCode exchanges
 * through AuthV4Network for a user id and token. The token, code, provider user id and isLogIn
 * flag are state inherited from the adapter: login fills them and logout clears them. Friend and
 * profile lookups are not supported and post an error result on the main thread.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Network
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn

internal object AuthV4ProviderAppleSignIn : AuthV4ProviderAdapter(AuthV4.ProviderType.SIGNIN_APPLE) {
    /**
     * Looked up once, on first access. If the module is absent or is not a ProviderAppleSignIn,
     * this stays null and login reports CommonLibraryMissing.
     */
    private val signInApple by lazy { HiveModuleManager.getHiveModule(ProviderAppleSignIn::class.java.name) as? ProviderAppleSignIn }

    /**
     * Exchanges the authorization code and redirect URI for a user id and token. State changes
     * only when the request succeeds and both values are non-blank; every failure path returns
     * code -8 without touching the stored state.
     */
    fun getTokenWithAuthCode(idpType: AuthV4.ProviderType, code: String, redirectUri: String , callback:(result: ResultAPI) -> Unit) {
        LoggerImpl.d("[AuthV4ProviderSignInApple] getTokenWithAuthCode")
        AuthV4Network.getAuthIdpToken(idpType, code, redirectUri) { resultApi, userId, token ->
            if (resultApi.isSuccess) {
                // A successful response with a blank userId or token counts as invalid data, so
                // partial credentials are never stored.
                if (userId.isBlank() || token.isBlank()) {
                    LoggerImpl.d("[AuthV4ProviderSignInApple] getTokenWithAuthCode, fail to get userId and token")
                    callback(ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "getAuthIdpToken invalid response data(empty - token, userId"))
                } else {
                    LoggerImpl.d("[AuthV4ProviderSignInApple] getTokenWithAuthCode, get userId and token")
                    // These four assignments together make the early return in login possible.
                    // That return needs both userToken and isLogIn to be set.
                    myProviderInfo.providerUserId = userId

                    userToken = token
                    userCode = code
                    isLogIn = true
                    callback(ResultAPI(0, ResultAPI.Code.Success, ""))
                }
            } else {
                LoggerImpl.d("[AuthV4ProviderSignInApple] getTokenWithAuthCode, fail to do getAuthIdpToken")
                callback(ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "getAuthIdpToken invalid response data"))
            }
        }
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] GetFriends - not supported provider.")
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[Provider SignInApple] GetFriends - not supported provider."
                ),
                null
            )
        }
    }

    override fun getProfile() {
        getProfile(null)
    }

    override fun isProvisionalKey(): Boolean {
        // True only when the module exists and its service id is non-blank. With a null module the
        // safe call yields null, isNullOrBlank() is true, and the result is false.
        return signInApple?.appleSignInServiceId.isNullOrBlank().not()
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4ProviderSignInApple] SignInApple Login")
        signInApple ?: run {
            LoggerImpl.w("[AuthV4ProviderSignInApple] login - SignInApple does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "SignInApple does not exist."
                )
            )
            return
        }

        if (!isProvisionalKey()) {
            LoggerImpl.w("[AuthV4ProviderSignInApple] login - Provisional key does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4ProviderMissingKey,
                    "Provisional key does not exist"
                )
            )
            return
        }

        // Both a non-blank token and isLogIn must hold. Logout resets both, so the next login runs
        // a fresh authorization.
        if (userToken.isNullOrBlank().not() && isLogIn) {
            LoggerImpl.d("[AuthV4ProviderSignInApple] login userToken exist.")
            toMainThread(ResultAPI(), listener)
            return
        }

        signInApple?.apply {
            // The module's callback decides the outcome. A null or blank code is reported as -6
            // AuthV4AppleCancel. A non-blank code is exchanged using the module's redirect URI,
            // and the result is forwarded through toMainThread.
            login(HiveActivity.getRecentActivity(), listener = { authCode ->
                if (!authCode.isNullOrBlank()) {
                    getTokenWithAuthCode(idpType, authCode, appleSignInUrlDefinedRedirectUri) { resultApi ->
                        LoggerImpl.d("[Provider SignInApple] Login, receive auth code")
                        toMainThread(resultApi, listener)
                    }
                } else {
                    LoggerImpl.d("[Provider SignInApple] Login, fail to receive auth code")
                    toMainThread(
                        ResultAPI(
                            -6,
                            ResultAPI.Code.AuthV4AppleCancel,
                            ""
                        ), listener
                    )
                }
            })
        } ?: listener.onProviderLoginListener(ResultAPI(
            -13,
            ResultAPI.Code.CommonLibraryMissing,
            "SignInApple does not exist.")
        )
    }

    /**
     * Token, provider user id and login flag are cleared synchronously, before the result is
     * posted, so a login called right after starts a new authorization. userCode is left
     * unchanged.
     */
    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] Logout")
        userToken = null
        myProviderInfo.providerUserId = ""
        isLogIn = false
        mainThreadHandler.post {
            LoggerImpl.d(AuthV4.TAG, "[Provider SignInApple] logout success.")
            toMainThread(ResultAPI(), listener)
        }
    }

    /**
     * The listener is nullable. When it is null, as with the no-argument getProfile, only the
     * warning is logged and the posted block does nothing.
     */
    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] GetProfile - not supported provider.")
        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[Provider SignInApple] GetProfile - not supported provider."
                )
            )
        }
    }

    /**
     * bRemoveProviderAlso is ignored, so this behaves exactly like the single-argument logout.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
}
