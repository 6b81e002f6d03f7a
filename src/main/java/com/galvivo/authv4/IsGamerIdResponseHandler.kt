/*
 * Checks an IsGamerId response and passes the result, a gamer flag, the signature and the url to
 * the callback. The flag is true only when both success flags hold.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.IsGamerId

internal class IsGamerIdResponseHandler(private val callback: (ResultAPI, Boolean, String, String) -> Unit) :
    (IsGamerId) -> Unit {
    override fun invoke(protocol: IsGamerId) {
        var result = AuthV4Network.toResultAPI(protocol.response)
        var isGamer = false
        if (protocol.response.result.isSuccess && protocol.response.isSuccess) {
            // A success with a blank signature or url becomes an invalid-response-data error, and
            // the flag stays false.
            if (protocol.response.signature.isBlank() || protocol.response.url.isBlank()) {
                //예외처리!
                result = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData)
            } else {
                isGamer = true
            }
        }
        callback.invoke(result, isGamer, protocol.response.signature, protocol.response.url)
    }
}
