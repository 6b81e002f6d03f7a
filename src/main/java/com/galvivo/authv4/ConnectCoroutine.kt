/*
 * Builds and sends a Connect request that links an identity provider account to an existing
 * player, then reports the outcome through a callback. The request carries app, device and
 * provider fields, with the player token as the Authorization header. For Google with legacy
 * support on, sending waits until ConnectPlayerIdCallback resumes the coroutine. A conflict
 * response is parsed into a PlayerInfo for the player that already owns the account.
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
import com.galvivo.protocol.authv4.Connect
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun connectCoroutine(
    provider: AuthV4ProviderAdapter,
    playerInfo: AuthV4.PlayerInfo,
    callback: (ResultAPI, Connect, AuthV4.PlayerInfo?) -> Unit
) {
    // The lambda calls ConnectRequestFactory's invoke, so each call yields a new Connect.
    val protocol = Protocol<Connect> { ConnectRequestFactory() }
    val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
    // An exception while filling parameters or waiting is only logged. The request is still sent
    // with whatever was set.
    try {
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_did, did)
        protocol.setParam(HiveKeys.KEY_sdk_version, "4.24.3.0")
        protocol.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
        protocol.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
        protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
        protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
        protocol.setParam(HiveKeys.KEY_country, Android.country)
        protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
        protocol.setParam(HiveKeys.KEY_idp_id, provider.idpType.value)
        protocol.setParam(HiveKeys.KEY_idp_user_id, provider.userId)
        protocol.setParam(HiveKeys.KEY_idp_token, provider.userToken)
        protocol.setParam(HiveKeys.KEY_idp_code, provider.userCode)
        protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
        protocol.setParam(HiveKeys.KEY_idp_appid, provider.idpAppId)

        protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)

        // Wait for the Google Play Games player id before sending the request
        if (provider.idpType == AuthV4.ProviderType.GOOGLE && Configuration.googleLegacySupport) {
            // Suspends until the callback resumes. The Boolean it resumes with is not used; the
            // player id reaches the request only through setParam inside the callback.
            suspendCancellableCoroutine<Boolean> {
                AuthV4ProviderGooglePlayGames.getPlayerId(ConnectPlayerIdCallback(protocol, it))
            }
        }
    } catch (e: Exception) {
        LoggerImpl.w("[AuthV4Network] connect Exception: $e")
    }

    val response = protocol.request()

    var api = AuthV4Network.toResultAPI(response.response)
    var conflictData: AuthV4.PlayerInfo? = null
    // Only a conflict result is parsed further. If its data is null, the code stays
    // AuthV4ConflictPlayer and conflictData stays null.
    if (api.code == ResultAPI.Code.AuthV4ConflictPlayer) {
        try {
            val data = response.response.data
            if (data != null) {
                val playerId = data.getLong("player_id")
                val providerUserId = data.getString("idp_user_id")
                val providerId = data.getString("idp_id")
                conflictData = AuthV4.PlayerInfo()
                conflictData.playerId = playerId

                val providerType = AuthV4.ProviderType.getProviderType(providerId)
                // A known idp_id fills providerInfoData. An unknown non-blank id fills
                // customProviderInfoData under that id. A blank id leaves both maps empty.
                when {
                    providerType != null -> {
                        conflictData.providerInfoData[providerType] = AuthV4.ProviderInfo(providerType, providerUserId)
                    }
                    providerId.isNotBlank() -> {
                        conflictData.customProviderInfoData[providerId] = AuthV4.ProviderInfo(providerId, providerUserId)
                    }
                }
            }
        } catch (e: Exception) {
            val error = "ResponseAuthConnect Exception: $e\n$response"
            LoggerImpl.w(error)
            LoggerImpl.wR("ResponseAuthConnect Exception: $e")

            // A failed read replaces the code with AuthV4ConflictPlayerHandlingFail and drops the
            // partly built info, so the callback gets null instead of half-filled conflict data.
            conflictData = null
            api = ResultAPI(-8, ResultAPI.Code.AuthV4ConflictPlayerHandlingFail, "invalid CONFLICT_PLAYER data: $error")
        }
    }
    callback.invoke(api, response, conflictData)
}
