/*
 * Turns a SignInPlayer response into a ResultAPI and, on success, rebuilds the linked-provider
 * maps of the given PlayerInfo from the response data. It then passes the result, the response and
 * that same PlayerInfo to the callback, which runs in every case, failures included.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.SignInPlayer
import java.util.HashMap

internal class SignInPlayerHandler(private val signInPlayer: Protocol<SignInPlayer>, private val callback: (ResultAPI, SignInPlayer, AuthV4.PlayerInfo) -> Unit, private val playerInfo: AuthV4.PlayerInfo) :
        (SignInPlayer) -> Unit {

    override fun invoke(it: SignInPlayer) {
        var resultAPI = AuthV4Network.toResultAPI(it.response)
        if (it.response.isSuccess) {
            try {
                val data = it.response.data
                if (data != null) {
                    // The maps are replaced only when data is present; with null data the earlier
                    // maps stay as they were.
                    playerInfo.providerInfoData = HashMap()
                    playerInfo.customProviderInfoData = HashMap()

                    for (i in 0 until data.length()) {
                        try {
                            val providerInfo = data.getJSONObject(i)
                            val playerID = providerInfo.getLong("player_id")
                            val idpUserID = providerInfo.getString("idp_user_id")
                            val idpID = providerInfo.getString("idp_id")
                            val providerType = AuthV4.ProviderType.getProviderType(idpID)
                            // Only entries for this player count, and guest and auto types are
                            // skipped.
                            if (playerInfo.playerId == playerID &&
                                    providerType != AuthV4.ProviderType.GUEST && providerType != AuthV4.ProviderType.AUTO) {
                                // A blank user id or "-1" is skipped; a known type is keyed by
                                // ProviderType, while an unknown idp_id is kept under its raw
                                // string, so idp_id "X" with user "abc" goes to
                                // customProviderInfoData["X"].
                                if (idpUserID.isBlank() == false && "-1" != idpUserID) {
                                    if (providerType != null) {
                                        playerInfo.providerInfoData[providerType] = AuthV4.ProviderInfo(providerType, idpUserID)
                                    } else if (idpID.isBlank() == false) {
                                        playerInfo.customProviderInfoData[idpID] = AuthV4.ProviderInfo(idpID, idpUserID)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // A bad entry is logged and skipped, and entries already added stay.
                            LoggerImpl.wL("invalid provider info. : " + data.toString(4) + "error: " + e.message)
                            LoggerImpl.wR("invalid provider info.error: " + e.message)
                        }
                    }
                }
            } catch (e : Exception) {
                val errMsg = "ResponseAuthSignInPlayer Exception: $e\n$signInPlayer"
                LoggerImpl.wL(errMsg)
                LoggerImpl.wR("ResponseAuthSignInPlayer Exception: $e")
                // A failure outside a single entry turns the success into code -8 with
                // AuthV4InvalidResponseData.
                resultAPI = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid player data: $errMsg")
            }
        }
        callback.invoke(resultAPI, it, playerInfo)
    }
}
