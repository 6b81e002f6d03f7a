/*
 * Connects a Google sign-in module, looked up at runtime, to the social provider adapter. Every
 * profile-based call goes through getMyGoogleProfile, which tries a silent sign-in and then an
 * interactive one. It hands the listener either a one-item profile list with a success result, or
 * an empty list with a failure result. The connect, user-profile and user-token paths wrap that
 * callback and turn it into a server request or scheme JSON. The friends, authorization and logout
 * paths answer at once from the current account state, and all results arrive through listeners.
 */
package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import com.galvivo.social.SocialHiveImpl
import org.json.JSONArray
import org.json.JSONObject

internal object SocialV4ProviderGoogle : SocialV4ProviderAdapter(SocialV4.ProviderType.GOOGLE) {

    /**
     * The lookup runs once, on first use, and Kotlin's lazy caches whatever it returns, including
     * null. If the module is not registered or is of another type, every method then behaves as if
     * Google sign-in is unavailable for the object's lifetime.
     */
    private val googleSignIn: ProviderGoogleSignIn? by lazy {
        HiveModuleManager.getHiveModule(ProviderGoogleSignIn::class.java.name) as? ProviderGoogleSignIn
    }

    /**
     * This string becomes the "service" or "service_type" value in every JSON payload built here.
     */
    override fun getServiceName(): String = "googleplus"

    override fun isConnected(): Boolean {
        // Being connected means only that the module exists and reports a current account; nothing
        // here contacts the network.
        return googleSignIn?.currentAccount != null
    }

    override fun disconnect() {
        // Sign-out finishes asynchronously and its outcome is only logged, so callers return
        // before it completes.
        googleSignIn?.signOut { success, message ->
            LoggerImpl.d("SocialV4ProviderGoogle disconnect: $success($message)")
        }
    }
    /**
     * Returns -9 when the module is missing; in that case the listener has already been called
     * synchronously with a -6 failure. Otherwise it returns 0 and the listener is called later,
     * exactly once, from one of the sign-in callbacks.
     */
    override fun getMyGoogleProfile(listener: SocialV4GoogleProfileListener): Int {
        val signIn = googleSignIn
        if (signIn == null) {
            listener.onProfile(
                ResultAPI(-6, ResultAPI.Code.SocialGoogleCancelConnect, "Google Sign-In is not available"),
                arrayListOf()
            )
            return -9
        }

        // Silent sign-in runs first to avoid prompting the user. A success flag with a null
        // account still counts as failure and falls through to interactive sign-in.
        signIn.silentSignIn { isSuccess, message, account ->
            if (isSuccess && account != null) {
                LoggerImpl.d("[SocialV4ProviderGoogle] silentSignIn Success.")
                val resultApi = ResultAPI()
                val listProfile = arrayListOf<SocialV4GoogleProfile>()
                // Null account fields are stored as empty strings, so a signed-in profile has
                // every field set.
                val profile = SocialV4GoogleProfile().apply {
                    setUserId(account.openId ?: "")
                    setUserToken(account.openIdToken ?: "")
                    setEmail(account.email ?: "")
                    setDisplayName(account.displayName ?: "")
                    setProfileImageUrl(account.photoUrl ?: "")
                }
                // The list always holds exactly this one profile; no other accounts are gathered.
                listProfile.add(profile)
                listener.onProfile(resultApi, listProfile)
            } else {
                LoggerImpl.w("[SocialV4ProviderGoogle]: silentSignIn failed. : $message\n Try signIn.")
                // Silent sign-in failed, fall back to interactive sign-in
                signIn.signIn { isSuccessIn, messageIn, accountIn ->
                    if (isSuccessIn && accountIn != null) {
                        LoggerImpl.d("[SocialV4ProviderGoogle] signIn Success.")
                        val resultApi = ResultAPI()
                        val listProfile = arrayListOf<SocialV4GoogleProfile>()
                        val profile = SocialV4GoogleProfile().apply {
                            setUserId(accountIn.openId ?: "")
                            setUserToken(accountIn.openIdToken ?: "")
                            setEmail(accountIn.email ?: "")
                            setDisplayName(accountIn.displayName ?: "")
                            setProfileImageUrl(accountIn.photoUrl ?: "")
                        }
                        listProfile.add(profile)
                        listener.onProfile(resultApi, listProfile)
                    } else {
                        LoggerImpl.w("[SocialV4ProviderGoogle] signIn failed. : $messageIn")
                        // Only the interactive sign-in message reaches the listener with code -8;
                        // the silent sign-in message is only logged.
                        listener.onProfile(
                            ResultAPI(-8, ResultAPI.Code.SocialGoogleResponseFailConnect, messageIn),
                            arrayListOf()
                        )
                    }
                }
            }
        }
        return 0
    }

    override fun getGoogleFriends(listener: SocialV4GoogleProfileListener): Int {
        // No friend list is fetched; callers receive the player's own profile through the same
        // flow.
        return getMyGoogleProfile(listener)
    }

    override fun requestSocialConnect(listener: SocialV4RequestListener): Int {
        // The -9 or 0 from getMyGoogleProfile is passed straight through, so 0 means only that
        // sign-in has started.
        return getMyGoogleProfile(object : SocialV4GoogleProfileListener {
            override fun onProfile(
                resultAPI: ResultAPI,
                profileList: ArrayList<SocialV4GoogleProfile>?
            ) {
                if (resultAPI.isFailure) {
                    // On failure the sign-in result is forwarded unchanged, together with an empty
                    // JSON object string.
                    listener.onComplete(resultAPI, JSONObject().toString())
                } else {
                    // Any exception thrown while building the request or starting it is caught
                    // here and not rethrown.
                    runCatching {
                        val connectData = JSONObject()
                        connectData.put("service_type", getServiceName())
                        // user_data is rebuilt from getCurrentAccount rather than from the profile
                        // list passed to this callback.
                        connectData.put("user_data", getUserDataFromGoogleSignInApi())
                        // The server reply goes to socialConnectCallback, which is given the
                        // caller's listener to complete.
                        SocialHiveImpl.asyncRequest("social/connect", connectData, socialConnectCallback(listener))
                    }
                }
            }
        })
    }

    override fun handleSocialRequestUserProfileScheme(listener: SocialV4ProviderAdapter.SocialSchemeListener) {
        getMyGoogleProfile(object : SocialV4ProviderAdapter.SocialV4GoogleProfileListener {
            override fun onProfile(
                resultAPI: ResultAPI,
                profileList: ArrayList<SocialV4ProviderAdapter.SocialV4GoogleProfile>?
            ) {
                // If building the object throws, getOrDefault substitutes an empty object, so the
                // listener is always called.
                val dataJson = runCatching JSON@{
                    JSONObject().apply {
                        put("service", getServiceName())
                        put("type", "social/request_user_profile")
                        // Only the first profile is used; a null or empty list is treated as
                        // failure even when the result says success.
                        val profile = profileList?.takeIf { it.isNotEmpty() }?.first()
                        if (resultAPI.isSuccess && profile != null) {
                            put("uid", profile.userId)
                            put("email", profile.email)
                            put("username", profile.displayName)
                            put("picture", profile.profileImageUrl)
                            put("error_code", 0)
                        } else {
                            // Failures collapse to -101, and the original result code and message
                            // are not included.
                            put("error_code", -101)
                        }

                    }
                }.getOrDefault(JSONObject())
                listener.onResult(dataJson)
            }
        })
    }

    override fun handleSocialRequestUserTokenScheme(listener: SocialV4ProviderAdapter.SocialSchemeListener) {
        getMyGoogleProfile(object : SocialV4ProviderAdapter.SocialV4GoogleProfileListener {
            override fun onProfile(
                resultAPI: ResultAPI,
                profileList: ArrayList<SocialV4ProviderAdapter.SocialV4GoogleProfile>?
            ) {
                val dataJson = runCatching JSON@{
                    JSONObject().apply {
                        put("service", getServiceName())
                        put("type", "social/request_user_token")
                        val profile = profileList?.takeIf { it.isNotEmpty() }?.first()
                        if (resultAPI.isSuccess && profile != null) {
                            put("uid", profile.userId)
                            // The token comes from the account's openIdToken, or an empty string
                            // if that was null.
                            put("token", profile.userToken)
                            put("error_code", 0)
                        } else {
                            put("error_code", -101)
                        }

                    }
                }.getOrDefault(JSONObject())
                listener.onResult(dataJson)
            }
        })
    }

    override fun handleSocialRequestFriendsScheme(listener: SocialV4ProviderAdapter.SocialSchemeListener) {
        val jsonData = JSONObject()
        try {
            jsonData.put("service", getServiceName())
            jsonData.put("type", "social/request_friends")
            // Friends are always an empty array, and the answer is sent synchronously without any
            // sign-in.
            jsonData.put("friends", JSONArray())
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialRequestFriendsScheme e:${e.message}")
        }
        listener.onResult(jsonData)
    }

    override fun handleSocialIsAuthorizedScheme(listener: SocialV4ProviderAdapter.SocialSchemeListener) {
        val jsonData = JSONObject()
        try {
            jsonData.put("service", getServiceName())
            jsonData.put("type", "social/is_authorized")
            jsonData.put("error_code", 0)
            // For example, with no current account this reports 0 alongside an error_code of 0.
            jsonData.put("is_authorized", if (isConnected()) 1 else 0)
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialIsAuthorizedScheme e:${e.message}")
        }
        listener.onResult(jsonData)
    }

    override fun handleSocialLogoutScheme(listener: SocialV4ProviderAdapter.SocialSchemeListener) {
        val jsonResult = JSONObject()
        try {
            jsonResult.put("service", getServiceName())
            jsonResult.put("type", "social/logout")
            jsonResult.put("error_code", 0)
            // Logout reports 1 as soon as sign-out has been requested, before the asynchronous
            // sign-out finishes.
            if (isConnected()) {
                disconnect()
                jsonResult.put("result", 1)
            } else {
                jsonResult.put("result", 0)
            }
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialLogoutScheme e:${e.message}")
        }
        listener.onResult(jsonResult)
    }

    override fun isAuthorized(listener: SocialV4RequestListener): Int {
        // The JSON matches handleSocialIsAuthorizedScheme, but here it is sent as a string inside
        // an always-successful ResultAPI.
        val jsonData = runCatching {
            JSONObject().apply {
                put("is_authorized", if (isConnected()) 1 else 0)
                put("service", getServiceName())
                put("type", "social/is_authorized")
                put("error_code", 0)
            }
        }.getOrDefault(JSONObject())
        listener.onComplete(ResultAPI(), jsonData.toString())
        return 0
    }

    /**
     * Builds one of two shapes. With a current account it holds uid, email, screen_name and
     * picture; org.json's put removes a key when its value is null, so missing account fields are
     * left out rather than stored as empty strings. Without an account it holds service, type and
     * error_code 2003.
     */
    fun getUserDataFromGoogleSignInApi(): JSONObject {
        val data = JSONObject()
        val account = googleSignIn?.currentAccount
        if (account != null) {
            runCatching {
                data.put("uid", account.openId)
                data.put("email", account.email)
                data.put("screen_name", account.displayName)
                data.put("picture", account.photoUrl)
            }.onFailure { e ->
                LoggerImpl.w("getUserDataFromGoogleSignInApi e:${e.message}")
            }
        } else {
            runCatching {
                data.put("service", getServiceName())
                data.put("type", "social/request_user_profile")
                data.put("error_code", 2003)
                data.put("error_msg", "Can not get current Person.")
            }.onFailure { e ->
                LoggerImpl.w("getUserDataFromGoogleSignInApi e:${e.message}")
            }
        }
        // Returns an empty object if the JSON puts failed, because failures are only logged.
        return data
    }
}
