package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject

/**
 * Receives the gamer-id check for signInWithAuthKey. When the app uses gamer ids, the gamer-id
 * page (posted with the server's signature) lets the user pick the player, which then signs in with
 * the auth key; a closed or failed page ends sign-in with its result. Without a gamer id the auth
 * key signs in directly.
 */
internal class GamerIdCallback(
    private val authKey: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) : (ResultAPI, Boolean, String, String) -> Unit {
    override fun invoke(resultApi: ResultAPI, isGamer: Boolean, signature: String, url: String) {
        LoggerImpl.i(AuthV4.TAG, "[signInWithAuthKey] isGamerId: $resultApi, isGamer: $isGamer")
        // Without a gamer id the auth key signs in with no player chosen.
        if (!isGamer) {
            AuthV4Impl.internalCustomSignInProvider(authKey, "", fApiName, listener)
            return
        }

        val postData = JSONObject()
            .put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            .put(HiveKeys.KEY_custom_auth_key, authKey)
            .put(HiveKeys.KEY_signature, signature)
            .putCI()
        GamerIdLifecycle.show(url, postData) { result, player ->
            if (result.isSuccess) {
                AuthV4Impl.internalCustomSignInProvider(authKey, player, fApiName, listener)
            } else {
                AuthV4Impl.onSignInFinish(result, null, fApiName, listener)
            }
        }
    }
}
