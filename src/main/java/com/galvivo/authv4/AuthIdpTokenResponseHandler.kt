/*
 * Converts an AuthIdpToken response into a result and hands it to the callback with the idp user
 * id and token. Only the dL log line includes the user id.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.AuthIdpToken

internal class AuthIdpTokenResponseHandler(private val callback: (ResultAPI, String, String) -> Unit) :
    (AuthIdpToken) -> Unit {
    override fun invoke(protocol: AuthIdpToken) {
        val result = AuthV4Network.toResultAPI(protocol.response)
        // Null values become empty strings, so the callback never receives null ids or tokens.
        val idpUserId = protocol.response.idpUserId ?: ""
        val idpToken = protocol.response.idpToken ?: ""
        LoggerImpl.dL("[AuthV4Network] getAuthIdpToken : $result\n    " + idpUserId)
        LoggerImpl.dR("[AuthV4Network] getAuthIdpToken : $result")
        callback.invoke(result, idpUserId, idpToken)
    }
}
