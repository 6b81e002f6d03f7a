package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject

/**
 * Gamer-id check of a provider sign-in. When the app uses gamer ids, the gamer-id page (url,
 * posted with the signature) lets the user pick the player, and the provider sign-in goes on with
 * that player; a closed or failed page ends sign-in with its result. Without a gamer id the
 * provider signs in directly.
 */
internal class ProcessGamerIdCallback(
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?
) : (ResultAPI, Boolean, String, String) -> Unit {
    override fun invoke(resultApi: ResultAPI, isGamerId: Boolean, signature: String, url: String) {
        LoggerImpl.i(AuthV4.TAG, "[processGamerId] $resultApi, isGamerId: $isGamerId")
        val signInListener = listener ?: AuthV4.AuthV4SignInListener { _, _ -> }
        if (!isGamerId) {
            AuthV4Impl.internalSignInProvider(provider, null, fApiName, signInListener)
            return
        }
        val postData = JSONObject()
            .put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            .put(HiveKeys.KEY_idp_id, provider.idpType.value)
            .put(HiveKeys.KEY_signature, signature)
            .putCI()
        GamerIdLifecycle.show(url, postData) { result, player ->
            if (result.isSuccess) {
                AuthV4Impl.internalSignInProvider(provider, player, fApiName, signInListener)
            } else {
                AuthV4Impl.onSignInFinish(result, null, fApiName, listener)
            }
        }
    }
}
