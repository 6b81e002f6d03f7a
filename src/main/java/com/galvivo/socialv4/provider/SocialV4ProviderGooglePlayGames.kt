/*
 * Exposes the Google Play Games provider module, looked up once and lazily from the module
 * manager, through the social provider adapter. The token-scheme handler and the player-id request
 * both call the module's signIn and turn its token and message callback into a reply: either a
 * JSON scheme result or a ResultAPI with a JSON string. If the module is missing or of another
 * type, those calls return without invoking their listeners, and isConnected and isGamesV2 are
 * both false.
 */
package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import org.json.JSONObject

object SocialV4ProviderGooglePlayGames: SocialV4ProviderAdapter(SocialV4.ProviderType.GOOGLE_PLAY_GAMES) {

    // 모듈이 없거나 타입이 맞지 않으면 null
    private val googlePlayGames: ProviderGooglePlayGames? by lazy { HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name) as? ProviderGooglePlayGames }

    override fun getServiceName(): String? {
        return "googlepgs"
    }

    override fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
        googlePlayGames?.signIn { token, message ->
            val result = try {
                JSONObject().apply {
                    put("service", getServiceName())
                    put("type", "social/request_user_token")
                    // Only a null token is a failure here, so an empty token is still sent with
                    // error_code 0.
                    if (token != null) {
                        put("token", token)
                        put("error_code", 0)
                    }
                    else {
                        put("error_code", -9)
                        LoggerImpl.w("handleSocialRequestUserTokenScheme: $message")
                    }
                }
            } catch (t: Throwable) {
                // If building the reply throws, an empty object is still sent so the listener
                // always gets a result.
                JSONObject()
            }
            listener.onResult(result)
        }
    }

    /**
     * Social flag
     * connected
     */
    override fun isConnected(): Boolean {
        return googlePlayGames?.lastAuthenticated() ?: false
    }

    override fun isGamesV2() = googlePlayGames != null

    override fun disconnect() {
    }

    override fun requestPlayerId(listener: SocialV4RequestListener) {
        googlePlayGames?.signIn { token, message ->
            if (token.isNullOrBlank()) {
                listener.onComplete(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailPGSGetPlayerId, message), "")
            }
            else {
                listener.onComplete(ResultAPI(), JSONObject().apply {
                    put("token", token)
                }.toString())
            }
        }
    }
}
