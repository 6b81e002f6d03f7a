/*
 * Turns an AuthIdp response into a result, player id, idp user id, idp id and player info, and
 * passes all five to the callback. Player info is built only when both success flags hold and the
 * content JSON has a data key. Otherwise the defaults go out with the converted result: 0, empty
 * strings and null.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.core.HiveKeys
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.AuthIdp

internal class AuthIdpResponseHandler(
    private val callback: (ResultAPI, Long, String, String, AuthV4.PlayerInfo?) -> Unit
) : (AuthIdp) -> Unit {
    override fun invoke(protocol: AuthIdp) {
        var result = AuthV4Network.toResultAPI(protocol.response)

        var playerId = 0L
        var idpUserId = ""
        var idpId = ""
        var playerInfo: AuthV4.PlayerInfo? = null
        if (protocol.response.result.isSuccess && protocol.response.isSuccess && protocol.response.contentJSONObject.has("data")) {
            playerInfo = AuthV4.PlayerInfo()
            // Any exception here makes the result a failure with a null playerInfo. Values
            // assigned before it stay.
            try {
                LoggerImpl.i("[AuthV4Network] getAuthIdp, response - set playerId userId idpId")
                // If data is null, this block is skipped and the ids keep their defaults of 0 and
                // empty strings.
                protocol.response.data?.run {
                    playerId = getLong(HiveKeys.KEY_player_id.value)
                    idpUserId = getString(HiveKeys.KEY_idp_user_id.value)
                    idpId = getString(HiveKeys.KEY_idp_id.value)
                }

                playerInfo.playerId = playerId
                // A missing Authorization header throws, and the catch turns that into the
                // invalid-data result.
                playerInfo.playerToken = protocol.response.header["Authorization"] as String?
                    ?: throw Exception("player token is empty")
                playerInfo.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""

                // A known provider id is stored in providerInfoData under its type. Any other id
                // is stored in customProviderInfoData under the raw id string.
                AuthV4.ProviderType.getProviderType(idpId)?.let {
                    val providerInfo = AuthV4.ProviderInfo(it, idpUserId)
                    playerInfo.providerInfoData[it] = providerInfo
                } ?: run {
                    val providerInfo = AuthV4.ProviderInfo(idpId, idpUserId)
                    playerInfo.customProviderInfoData[idpId] = providerInfo
                }
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] getAuthIdp response Exception: $e")
                playerInfo = null
                result = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid player data. $e")
            }
        }
        // Every path through the method reaches this call, including the failure paths.
        callback.invoke(result, playerId, idpUserId, idpId, playerInfo)
    }
}
