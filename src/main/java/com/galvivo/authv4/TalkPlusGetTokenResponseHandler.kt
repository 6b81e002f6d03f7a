/*
 * Converts a TalkPlusGetToken response into a result and passes it with the token, which may be
 * null, to the callback, whether or not it succeeded.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.TalkPlusGetToken

internal class TalkPlusGetTokenResponseHandler(private val callback: (ResultAPI, String?) -> Unit) :
    (TalkPlusGetToken) -> Unit {
    override fun invoke(protocol: TalkPlusGetToken) {
        val result = AuthV4Network.toResultAPI(protocol.response)
        callback.invoke(result, protocol.response.talkPlusToken)
    }
}
