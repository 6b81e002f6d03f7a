/*
 * Signs a player in with an identity provider by filling a SignInIdp request from stored
 * properties, device data and the provider adapter, sending it, and building player info from the
 * reply. For Google with legacy support on, the coroutine suspends until the Play Games player id
 * has been added to the request. The callback always runs exactly once, with the converted result,
 * the finished request, and either player info or null.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderGooglePlayGames
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.SignInIdp
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun signInIdp(
    provider: AuthV4ProviderAdapter,
    player: String,
    callback: (ResultAPI, SignInIdp, AuthV4.PlayerInfo?) -> Unit
) {
    var resultApi: ResultAPI
    var playerInfo: AuthV4.PlayerInfo? = null

    val protocol = Protocol<SignInIdp> { SignInIdpRequestFactory() }
    val did = Property.INSTANCE.getValue(AuthV4Keys.DID)

    var agreements: JSONArray? = null
    // Stored agreement data that is blank or is not a JSON array is only logged; the request then
    // sends JSONObject.NULL for the agreement.
    val agreementData = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
    try {
        if (!agreementData.isNullOrBlank()) {
            agreements = JSONArray(agreementData)
        }
    } catch (e: Exception) {
        LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
    }

    // Any exception while setting parameters, including during the Play Games wait, is logged, and
    // the request is still sent with whatever was set.
    try {
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_did, did)
        protocol.setParam(HiveKeys.KEY_sdk_version, "4.24.3.0")
        protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
        protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
        protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
        protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
        protocol.setParam(HiveKeys.KEY_country, Android.country)
        protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
        protocol.setParam(HiveKeys.KEY_idp_id, provider.idpType.value)
        protocol.setParam(HiveKeys.KEY_idp_user_id, provider.userId)
        protocol.setParam(HiveKeys.KEY_idp_token, provider.userToken)
        protocol.setParam(HiveKeys.KEY_idp_code, provider.userCode)
        protocol.setParam(HiveKeys.KEY_idp_appid, provider.idpAppId)
        protocol.setParam(HiveKeys.KEY_agreement, agreements ?: JSONObject.NULL)
        protocol.setParam(HiveKeys.KEY_player, player)
        if (provider.idpType == AuthV4.ProviderType.GOOGLE && Configuration.googleLegacySupport) {
            // Waits until the Play Games player id has been added to the request
            suspendCancellableCoroutine<Boolean> {
                AuthV4ProviderGooglePlayGames.getPlayerId(SignInIdpEmailHandler(protocol, it))
            }
        }
        // This is set last, so any earlier throw leaves it out of the request.
        protocol.setParam(HiveKeys.KEY_is_email, if (provider.idpGetEmailState) "Y" else "N")
    } catch (e: Exception) {
        LoggerImpl.w("[AuthV4Network] signInIdp Exception: $e")
    }

    val signInIdp = protocol.request()

    resultApi = AuthV4Network.toResultAPI(signInIdp.response)

    // Player info is built only for a successful reply; a failing reply leaves it null and keeps
    // the converted result.
    if (signInIdp.response.isSuccess) {
        playerInfo = AuthV4.PlayerInfo()
        try {
            val playerId = signInIdp.response.data ?: run {
                throw Exception("player id is empty")
            }
            playerInfo.playerId = playerId.getLong("player_id")

            val authorization = signInIdp.response.header["Authorization"] ?: run {
                throw Exception("player token is empty")
            }
            playerInfo.playerToken = authorization as String
            // A missing stored DID becomes an empty string.
            playerInfo.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""

            val providerUserId = signInIdp.response.data?.getString("idp_user_id") ?: run {
                throw Exception("invalid provider user id.")
            }
            val idpType = signInIdp.response.data?.getString("idp_id") ?: run {
                throw Exception("invalid provider type.")
            }
            // Known idp_id values go into providerInfoData with the reply's email; unknown ones go
            // into customProviderInfoData, keyed by the raw id and without an email.
            val selectedProviderType = AuthV4.ProviderType.getProviderType(idpType)

            // optString returns an empty string when idp_email is absent, so the email is never
            // null here.
            val providerEmail = signInIdp.response.data?.optString("idp_email") ?: ""
            if (selectedProviderType != null) {
                playerInfo.providerInfoData[selectedProviderType] =
                    AuthV4.ProviderInfo(selectedProviderType, providerUserId).apply {
                        this.providerEmail = providerEmail
                    }
            } else {
                playerInfo.customProviderInfoData[idpType] =
                    AuthV4.ProviderInfo(idpType, providerUserId)
            }

            // Each entry in the linked-provider list adds another provider; a bad entry is logged
            // and skipped without failing the sign-in.
            var list = signInIdp.response.list
            list?.let { listJSONArray ->
                for (i in 0 until listJSONArray.length()) {
                    try {
                        val providerInfo = listJSONArray.getJSONObject(i)
                        val userId = providerInfo.getString("idp_user_id")
                        val providerId = providerInfo.getString("idp_id")
                        val providerType = AuthV4.ProviderType.getProviderType(providerId)
                        // Guest and auto providers, blank ids and the id -1 are skipped, so they
                        // never appear in the provider maps.
                        if (
                            providerType == AuthV4.ProviderType.GUEST ||
                            providerType == AuthV4.ProviderType.AUTO ||
                            userId.isBlank() ||
                            userId == "-1"
                        ) {
                            continue
                        }

                        if (providerType != null) {
                            // An entry for the selected provider overwrites the one set above, so
                            // the reply's email is applied again; other providers get no email.
                            playerInfo.providerInfoData[providerType] =
                                AuthV4.ProviderInfo(providerType, userId)
                                    .apply {
                                        if (providerType == selectedProviderType) {
                                            this.providerEmail = providerEmail
                                        }
                                    }
                        } else {
                            // Unknown provider ids that are blank are dropped.
                            if (providerId.isNotBlank()) {
                                playerInfo.customProviderInfoData[providerId] = AuthV4.ProviderInfo(providerId, userId)
                            }
                        }
                    } catch (e: Exception) {
                        LoggerImpl.w("invalid provider info. : " + listJSONArray.toString(4))
                    }
                }
            }
        } catch (e: Exception) {
            // A missing player_id, Authorization, idp_user_id or idp_id discards the partial
            // player info and reports invalid response data instead of success.
            playerInfo = null

            val errorMessage = "ResponseAuthSignInIdp Exception: $e\n$signInIdp"
            LoggerImpl.wL(errorMessage)
            LoggerImpl.wR("ResponseAuthSignInIdp Exception: $e")

            resultApi = ResultAPI(
                -8,
                ResultAPI.Code.AuthV4InvalidResponseData,
                "invalid player data. $errorMessage",
            )
        }
    }

    // Runs whether the request, the parsing or both failed; player info is non-null only after a
    // success with valid data.
    callback.invoke(resultApi, signInIdp, playerInfo)
}
