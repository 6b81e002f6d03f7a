/*
 * Turns a finished CustomAuthConnect protocol into a ResultAPI and, for a conflict result, the
 * conflicting player's info and a custom auth key. It then passes all of them to the callback.
 * Other results pass through with null info and a null key.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.CustomAuthConnect

internal class CustomAuthConnectHandler(
    private val callback: (ResultAPI, CustomAuthConnect, AuthV4.PlayerInfo?, String?) -> Unit
): (CustomAuthConnect) -> Unit {
    override fun invoke(protocol: CustomAuthConnect) {
        val response = protocol.response
        var api = AuthV4Network.toResultAPI(response)
        var conflictData: AuthV4.PlayerInfo? = null
        var customAuthKey: String? = null
        if (api.code == ResultAPI.Code.AuthV4ConflictPlayer) {
            try {
                val data = response.data
                if (data != null) {
                    // The key is read before the other fields, so it is still passed on if a later
                    // read throws.
                    customAuthKey = data.getString("custom_auth_key")
                    val playerId = data.getLong("player_id")
                    val providerUserId = data.getString("idp_user_id")
                    val providerId = data.getString("idp_id")
                    conflictData = AuthV4.PlayerInfo()
                    conflictData.playerId = playerId

                    val providerType = AuthV4.ProviderType.getProviderType(providerId)
                    // An idp_id with no matching ProviderType is stored in customProviderInfoData,
                    // keyed by that string. A blank idp_id adds no provider entry.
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
                val error = "ResponseCustomAuthConnect Exception: $e\n$protocol"
                LoggerImpl.w(error)
                LoggerImpl.wR("ResponseCustomAuthConnect Exception: $e")

                // On any read failure the code becomes AuthV4ConflictPlayerHandlingFail, with the
                // error and protocol text in the message, and conflictData is null.
                conflictData = null
                api = ResultAPI(-8, ResultAPI.Code.AuthV4ConflictPlayerHandlingFail, "invalid CONFLICT_PLAYER data: $error")
            }
        }
        callback.invoke(api, protocol, conflictData, customAuthKey)
    }
}
