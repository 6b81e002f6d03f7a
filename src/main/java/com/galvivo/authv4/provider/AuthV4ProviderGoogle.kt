/*
 * Connects an optional Google sign-in module to the AuthV4 provider contract. Login first tries a
 * silent sign-in and, only if that fails, an interactive one. A successful sign-in copies the
 * account's id, token, name, photo and app id into the adapter's shared fields and sets isLogIn.
 * Logout clears those same fields, but only after the module reports a successful sign-out. Every
 * outcome reaches the caller as a ResultAPI through a listener, and getFriends always answers with
 * a not-supported error.
 */
package com.galvivo.authv4.provider

import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import java.util.Properties

internal object AuthV4ProviderGoogle : AuthV4ProviderAdapter(AuthV4.ProviderType.GOOGLE) {

    /**
     * Resolved once on first access and then cached. It stays null when the module manager has no
     * module under this name or returns an object of another type, and login treats that null as a
     * missing library.
     */
    private val googleSignIn: ProviderGoogleSignIn? by lazy {
        HiveModuleManager.getHiveModule(ProviderGoogleSignIn::class.java.name) as? ProviderGoogleSignIn
    }

    /**
     * Computed on each read. It returns the version property from the bundled properties resource.
     * A missing resource makes load fail, which lands in the catch, where the result only says
     * whether the sign-in client class can be loaded.
     */
    override val authSDKVersion: String get() {
        return try {
            Properties().let {
                Configuration.context.classLoader.getResourceAsStream("play-services-auth.properties").use { stream -> it.load(stream) }
                it.getProperty("version")
            }
        } catch (failure: Throwable) {
            try {
                // Touching a static member fails when the library is not on the classpath.
                GoogleSignInClient::class.java
                "imported"
            } catch (failure: Throwable) {
                "not imported"
            }
        }
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[AuthV4GoogleSignIn] getFriends() - Google is not supported provider.")
        // Posted to the handler instead of called directly, so the listener runs later on the
        // handler's thread, after getFriends has returned.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    -2,
                    Code.AuthV4ProviderNotSupportGetFriends,
                    "[AuthV4GoogleSignIn] getFriends() - Google is not supported provider."
                ), null
            )
        }
    }

    /**
     * Fills the shared state before notifying the listener, so the listener already sees isLogIn
     * true and a populated provider info. A null openId is stored as an empty string, and the app
     * id is read from the module at this moment.
     */
    private fun signInSuccessful(account: ProviderGoogleSignIn.GoogleAccount, listener: ProviderLoginListener) {
        myProviderInfo.providerUserId = account.openId ?: ""
        userToken = account.openIdToken
        userName = account.displayName
        userProfileImage = account.photoUrl
        myProviderInfo.providerAppId = googleSignIn?.googleAppId
        isLogIn = true
        listener.onProviderLoginListener(ResultAPI(0, Code.Success))
        LoggerImpl.d("[AuthV4GoogleSignIn] signInSuccessful: $myProviderInfo")
    }

    /**
     * For example, a missing module, a null id or "  " all give false. Only a module with a
     * non-blank server client id gives true.
     */
    override fun isProvisionalKey(): Boolean {
        return googleSignIn?.googleServerClientId?.isNotBlank() ?: false
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] login()")
        // The checks run in a fixed order: a missing module reports -13 before a missing key is
        // checked and reported as -1, and neither case contacts Google.
        if (googleSignIn == null) {
            LoggerImpl.w("[AuthV4GoogleSignIn] login - GoogleSignIn does not exist.")
            listener.onProviderLoginListener(ResultAPI(-13, Code.CommonLibraryMissing, "GoogleSignIn does not exist."))
            return
        }

        if (!isProvisionalKey()) {
            listener.onProviderLoginListener(ResultAPI(-1, Code.AuthV4ProviderMissingKey, "Provisional key does not exist"))
            return
        }

        // A silent result that claims success but carries a null account is treated as a failure
        // and falls through to the interactive signIn. Both successful paths end in
        // signInSuccessful.
        googleSignIn?.let {
            it.silentSignIn { isSuccess, errorMessage, account ->
                if (isSuccess && account != null) {
                    LoggerImpl.d("[AuthV4GoogleSignIn] silentSignIn Success.")
                    signInSuccessful(account, listener)
                } else {
                    LoggerImpl.w("[AuthV4GoogleSignIn]: silentSignIn failed. : $errorMessage\n Try signIn.")

                    it.signIn { loginSuccess, loginErrorMessage, loginAccount ->
                        if (loginSuccess && loginAccount != null) {
                            LoggerImpl.d("[AuthV4GoogleSignIn] signIn Success.")
                            signInSuccessful(loginAccount, listener)
                        } else {
                            LoggerImpl.w("[AuthV4GoogleSignIn] signIn failed. : $loginErrorMessage")

                            listener.onProviderLoginListener(
                                ResultAPI(
                                    -8,
                                    Code.AuthV4GoogleResponseFailLogin,
                                    loginErrorMessage
                                )
                            )
                        }
                    }
                }
            }
        } ?: run {
            listener.onProviderLoginListener(
                ResultAPI(
                    -1,
                    Code.AuthV4GoogleNotSupported,
                    "Create the Google Api Client failed."
                )
            )
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] logout()")
        // When not logged in, logout reports -6 without calling the module, so logging out twice
        // gives success and then -6.
        if (isLogIn) {
            googleSignIn?.let {
                it.signOut { isSuccess, errorMessage ->
                    if (isSuccess) {
                        LoggerImpl.d("[AuthV4GoogleSignIn] signOut Success.")
                        // Runs only on a successful sign-out. On failure the user fields and
                        // isLogIn keep their values.
                        myProviderInfo.providerUserId = ""
                        userToken = null
                        userName = null
                        userProfileImage = null
                        myProviderInfo.providerAppId = null
                        isLogIn = false

                        listener.onProviderLogoutListener(ResultAPI(0, Code.Success))
                    } else {
                        LoggerImpl.d("[AuthV4GoogleSignIn] signOut failed.")
                        listener.onProviderLogoutListener(ResultAPI(-8, Code.AuthV4GoogleResponseFailLogout, errorMessage))
                    }
                }

            } ?: run {
                listener.onProviderLogoutListener(
                    ResultAPI(
                        -1,
                        Code.AuthV4GoogleNotSupported,
                        "Create the Google Api Client failed."
                    )
                )
            }
        } else {
            listener.onProviderLogoutListener(
                ResultAPI(
                    -6,
                    Code.AuthV4GoogleNeedSignIn,
                    "Failed Sign-Out. Need Google Sign-In first."
                )
            )
        }
    }

    /**
     * Gives the same result as logout(logoutListener) for either flag value.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
}
