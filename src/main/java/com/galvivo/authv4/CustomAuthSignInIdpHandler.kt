/*
 * Turns a finished CustomAuthSignInIdp protocol into a ResultAPI, the signed-in player's info and
 * the provider id, and passes them to the callback. Only a successful response is parsed;
 * otherwise both are null. Parsing fills a PlayerInfo from the data object, the Authorization
 * header and the stored DID. It then adds the linked providers from the response list. A failure
 * in the required fields replaces the result with AuthV4InvalidResponseData.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.CustomAuthSignInIdp

internal class CustomAuthSignInIdpHandler(
    private val callback: (ResultAPI, CustomAuthSignInIdp, AuthV4.PlayerInfo?, String?) -> Unit
): (CustomAuthSignInIdp) -> Unit {
    override fun invoke(protocol: CustomAuthSignInIdp) {
        val resultAPI = AuthV4Network.toResultAPI(protocol.response)
        var playerInfo: AuthV4.PlayerInfo? = null
        var providerId: String? = null

        if (protocol.response.isSuccess) {

            val playerInfoImpl = AuthV4.PlayerInfo()
            var providerUserId: String?
            try {
                // Missing data, Authorization header, idp_user_id or idp_id throws here and lands
                // in the outer catch.
                val data = protocol.response.data ?: throw Exception("player id is empty")
                playerInfoImpl.playerId = data.getLong("player_id")
                playerInfoImpl.playerToken = protocol.response.header["Authorization"] as String?
                    ?: throw Exception("player token is empty")
                playerInfoImpl.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""

                providerUserId = protocol.response.data?.getString("idp_user_id")
                    ?: throw Exception("invalid provider user id.")
                providerId = protocol.response.data?.getString("idp_id")
                    ?: throw Exception("invalid provider type.")

                val providerType = AuthV4.ProviderType.getProviderType(providerId)
                // Unlike the conflict handlers, an unknown provider id goes to
                // customProviderInfoData even when blank.
                when {
                    providerType != null -> {
                        playerInfoImpl.providerInfoData[providerType] = AuthV4.ProviderInfo(providerType, providerUserId)
                    }
                    else -> {
                        playerInfoImpl.customProviderInfoData[providerId] = AuthV4.ProviderInfo(providerId, providerUserId)
                    }
                }

                // The list is optional. An entry with the same provider key overwrites the entry
                // set just above.
                val dataArray = protocol.response.list
                if (null != dataArray) {
                    for (i in 0 until dataArray.length()) {
                        try {
                            val providerInfo = dataArray.getJSONObject(i)
                            val idpUserId = providerInfo.getString("idp_user_id")
                            val idpId = providerInfo.getString("idp_id")

                            val type = AuthV4.ProviderType.getProviderType(idpId)

                            // Branches are checked in order. GUEST and AUTO entries are skipped,
                            // then entries with a blank or "-1" user id, then known types are
                            // stored, and finally non-blank unknown ids. An entry matching none of
                            // these is dropped.
                            when {
                                type == AuthV4.ProviderType.GUEST || type == AuthV4.ProviderType.AUTO -> {
                                    // ignore
                                }
                                idpUserId.isNullOrBlank() || "-1" == idpUserId -> {
                                    // ignore
                                }
                                type != null -> {
                                    playerInfoImpl.providerInfoData[type] = AuthV4.ProviderInfo(type, idpUserId)
                                }
                                idpId.isNotBlank() -> {
                                    playerInfoImpl.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, idpUserId)
                                }
                            }
                        } catch (e: Exception) {
                            LoggerImpl.w("invalid provider info. : ${dataArray.toString(4)}")
                        }
                    }
                }

                playerInfo = playerInfoImpl
            } catch (e: Exception) {
                val error = "ResponseCustomAuthSignIn Exception: $e\n$protocol"
                LoggerImpl.w(error)

                playerInfo = null

                // providerId may already be set if the failure came after it was read, and it is
                // passed on with the error. The return keeps the final callback from running a
                // second time.
                val newResultAPI = ResultAPI(-8,
                    ResultAPI.Code.AuthV4InvalidResponseData, "invalid player data. $error")
                callback.invoke(newResultAPI, protocol, playerInfo, providerId)
                return
            }

        }

        callback.invoke(resultAPI, protocol, playerInfo, providerId)
    }
}
