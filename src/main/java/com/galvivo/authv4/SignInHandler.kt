/*
 * Converts a SignIn response into a result and, on success, builds player info from the response
 * body, the Authorization header and the stored device id, then passes all three to the callback.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.SignIn

internal class SignInHandler(
    private val callback: (ResultAPI, SignIn, AuthV4.PlayerInfo?) -> Unit,
) : (SignIn) -> Unit {
    override fun invoke(it: SignIn) {
        var resultApi = AuthV4Network.toResultAPI(it.response)
        // If player_id or the Authorization header cannot be read, a successful call becomes an
        // invalid-response-data result with null player info.
        val playerInfo: AuthV4.PlayerInfo? = if (it.response.isSuccess) {
            val playerInfo = AuthV4.PlayerInfo()
            try {
                val playerId = it.response.data ?: run {
                    throw Exception("player id is empty")
                }
                playerInfo.playerId = playerId.getLong("player_id")

                val authorization = it.response.header["Authorization"] ?: run {
                    throw Exception("player token is empty")
                }
                playerInfo.playerToken = authorization as String
                // A missing stored DID becomes an empty string instead of failing.
                playerInfo.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""

                playerInfo
            } catch (e: Exception) {
                // The full message, including the request dump, is logged and put in the result;
                // only the short form goes to wR.
                val errorMessage = "ResponseAuthSignIn Exception: $e\n$it"
                LoggerImpl.wL(errorMessage)
                LoggerImpl.wR("ResponseAuthSignIn Exception: $e")
                resultApi = ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invalid player data. $errorMessage",
                )
                null
            }
        } else {
            null
        }

        callback.invoke(resultApi, it, playerInfo)
    }
}
