/*
 * Connects the Google Play Games module, which is looked up at run time, to the AuthV4 provider
 * flow. Login first checks that the module exists and that a server client id is set. It then
 * tries to reuse an existing Play Games authentication and falls back to interactive sign-in. Any
 * auth code obtained goes to signInSuccessful, which exchanges it through AuthV4Network for a user
 * id and token and stores them in the shared provider state (myProviderInfo, userToken, isLogIn).
 * Logout clears that state.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Network
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import java.util.Properties

//*****************************************************************************
// AuthV4ProviderGooglePlayGames
//*****************************************************************************
internal object AuthV4ProviderGooglePlayGames : AuthV4ProviderAdapter(AuthV4.ProviderType.GOOGLE_PLAY_GAMES) {

    /**
     * Resolved once, on first access, by class name through HiveModuleManager; stays null for the
     * life of the object if no module implements ProviderGooglePlayGames.
     */
    private val googlePlayGames: ProviderGooglePlayGames? by lazy {
        val name = ProviderGooglePlayGames::class.java.name
        HiveModuleManager.getHiveModule(name) as? ProviderGooglePlayGames
    }

    /**
     * Re-read on every access from the bundled properties resource. If the resource is absent, the
     * stream is null and load throws, so any such failure yields "imported" instead of a version.
     */
    override val authSDKVersion: String
        get() = try {
            val props = Properties()
            Configuration.context.classLoader.getResourceAsStream("play-services-games-v2.properties").use { props.load(it) }
            props.getProperty("version")
        } catch (t: Throwable) {
            "imported"
        }

    /**
     * 친구목록을 제공하지 않는 Provider는 Override하여, AuthV4ProviderNotSupportGetFriends 에러를 return한다.
     * see over getFriends(final ProviderFriendsListener listener)
     *     ## 예외처리를 위한 Override
     *
     * @param listener
     */
    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[AuthV4GooglePlayGames] getFriends() - Google is not supported provider.")
        // Posted to the main thread, so the listener always runs after this method returns, with
        // result code -2 and a null friends list.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4ProviderNotSupportGetFriends,
                    "[AuthV4GooglePlayGames] getFriends() - Google is not supported provider."
                ), null
            )
        }
    }

    /**
     * Both the auth code and the module's redirect URI, held here as scopeString, must be
     * non-blank before the network exchange; otherwise the callback fires at once with a login
     * error and nulls.
     */
    private fun signInSuccessful(authCode: String, callback: (ResultAPI, String?, String?) -> Unit) {
        LoggerImpl.dL("[AuthV4ProviderGooglePlayGames] signInSuccessful()")
        LoggerImpl.dR("[AuthV4ProviderGooglePlayGames] signInSuccessful()")

        val scopeString = googlePlayGames?.playGamesRedirectUri
        if (!authCode.isBlank() && !scopeString.isNullOrBlank()) {
            AuthV4Network.getAuthIdpToken(
                idpType,
                authCode,
                scopeString
            ) { apiResult: ResultAPI, userId: String, token: String ->
                var result = apiResult
                if (result.isSuccess) {
                    // A success result still counts as a failure unless both the user id and the
                    // token are non-blank. Only then is the provider marked logged in.
                    if (!userId.isBlank() && !token.isBlank()) {
                        LoggerImpl.d(
                            "[AuthV4ProviderGooglePlayGames] " +
                                "getTokenWithAuthCode, get userId and token"
                        )
                        myProviderInfo.providerUserId = userId
                        userToken = token
                        isLogIn = true
                    } else {
                        LoggerImpl.w(
                            "[AuthV4ProviderGooglePlayGames] " +
                                "getTokenWithAuthCode, fail to get userId and token"
                        )

                        // The stored user id and token are left untouched, so the callback below
                        // passes along whatever values a previous login left.
                        result = ResultAPI(
                            -8,
                            ResultAPI.Code.AuthV4InvalidResponseData,
                            "getAuthIdpToken invalid response data(empty - token, userId"
                        )
                    }
                } else {
                    LoggerImpl.w(
                        "[AuthV4ProviderGooglePlayGames] " +
                            "getTokenWithAuthCode, fail to do getAuthIdpToken"
                    )

                    // The original network result is replaced, so callers see -8
                    // InvalidResponseData whatever the server or transport error was.
                    result = ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4InvalidResponseData,
                        "getAuthIdpToken invalid response data"
                    )
                }
                // Called on every network outcome, reading the fields rather than the lambda
                // arguments. For example, after a failed exchange that follows an earlier
                // successful login, the old id and token are returned together with the error
                // result.
                callback.invoke(result, myProviderInfo.providerUserId, userToken)
            }
        } else {
            callback.invoke(
                ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4ProviderLoginError,
                    "Auth Code is empty."
                ), null, null
            )
        }
    }

    /**
     * Checks only for an existing Play Games authentication and never starts interactive sign-in.
     * A null auth code passes the module's failReason through as the message of a PGSGetPlayerId
     * error.
     */
    fun getPlayerId(callback: (ResultAPI, String?, String?) -> Unit) {
        if (googlePlayGames != null) {
            googlePlayGames?.isAuthenticated { authCode: String?, failReason ->
                if (authCode != null) {
                    LoggerImpl.d("[AuthV4GooglePlayGames] getPlayerId - Authenticated")
                    signInSuccessful(authCode, callback)
                } else {
                    LoggerImpl.w(
                        "[AuthV4GooglePlayGames] getPlayerId - Authenticated " +
                            "failed.\nfailReason = $failReason"
                    )

                    callback.invoke(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.AuthV4GoogleResponseFailPGSGetPlayerId,
                            failReason
                        ), null, null
                    )
                }
            }
        } else {
            LoggerImpl.w("[AuthV4GooglePlayGames] getPlayerId - Create the Google Api Client failed.")

            // -13 CommonLibraryMissing is the same code that login uses when the module is absent.
            callback.invoke(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "GooglePlayGames does not exist."
                ), null, null
            )
        }
    }

    /**
     * False when the module is missing, when its server client id is null, or when the id is
     * blank. Login treats false as a missing key.
     */
    override fun isProvisionalKey(): Boolean = googlePlayGames?.playGamesServerClientId?.isNotBlank() ?: false

    /**
     * The checks run in a fixed order: module presence (-13), then server client id (-1
     * MissingKey), then silent authentication, then interactive sign-in. Each early failure
     * reports to the listener and returns without touching the module.
     */
    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GooglePlayGames] login()")

        // 만약 Google Play Games기능이 없으면 로그인 실패 처리
        if (googlePlayGames == null) {
            LoggerImpl.w("[AuthV4GooglePlayGames] login - GooglePlayGames does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "GooglePlayGames does not exist."
                )
            )
            return
        }

        // GooglePlayGames의 주요 구성정보들이 누락되었을 경우는 로그인 실패 처리
        if (!isProvisionalKey()) {
            LoggerImpl.w("[AuthV4GooglePlayGames] login - Provisional key does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4ProviderMissingKey,
                    "Provisional key does not exist"
                )
            )
            return
        }

        if (googlePlayGames != null) {
            googlePlayGames?.isAuthenticated { authCode: String?, _ ->
                if (authCode != null) {
                    LoggerImpl.d("[AuthV4GooglePlayGames] login - Authenticated")
                    // The user id and token passed to the callback are dropped here. The listener
                    // receives only the result, and callers read the stored state.
                    signInSuccessful(authCode) { result: ResultAPI, _: String?, _: String? ->
                        listener.onProviderLoginListener(
                            result
                        )
                    }
                } else {
                    // Reached only when no existing authentication returned a code. A null code
                    // from sign-in maps to -8 LoginError and carries the module's failReason.
                    googlePlayGames?.signIn { successAuthCode: String?, failReason: String? ->
                        if (successAuthCode != null) {
                            LoggerImpl.d(
                                "[AuthV4GooglePlayGames] " +
                                    "login - Sign-In successful."
                            )
                            signInSuccessful(successAuthCode) { result: ResultAPI, _: String?, _: String? ->
                                listener.onProviderLoginListener(
                                    result
                                )
                            }
                        } else {
                            LoggerImpl.w("[AuthV4GooglePlayGames] login - Sign-In failed : $failReason")
                            listener.onProviderLoginListener(
                                ResultAPI(
                                    -8,
                                    ResultAPI.Code.AuthV4ProviderLoginError,
                                    failReason
                                )
                            )
                        }
                    }
                }
            }
        } else {
            LoggerImpl.w("[AuthV4GooglePlayGames] login - Create the Google Api Client failed.")

            listener.onProviderLoginListener(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4InvalidProviderType,
                    "Create the Google Api Client failed."
                )
            )
        }
    }

    /**
     * Resets only the locally cached identity and makes no call into the Play Games module. The
     * listener always receives a default ResultAPI, even when nothing was logged in.
     */
    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d("[AuthV4GooglePlayGames] logout()")

        if (isLogIn) {
            myProviderInfo.providerUserId = ""
            myProviderInfo.providerAppId = null
            userName = null
            userProfileImage = null
            userToken = null
            isLogIn = false
        }
        listener.onProviderLogoutListener(ResultAPI())
    }

    /**
     * bRemoveProviderAlso has no effect and behaves the same as a plain logout.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
}
