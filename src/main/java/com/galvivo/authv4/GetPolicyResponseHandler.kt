/*
 * Converts a GetPolicy response into a result and passes it, together with the unchanged protocol
 * object, to the callback.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.GetPolicy

internal class GetPolicyResponseHandler(private val callback: (ResultAPI, GetPolicy) -> Unit) :
    (GetPolicy) -> Unit {
    override fun invoke(protocol: GetPolicy) {
        val result = AuthV4Network.toResultAPI(protocol.response)
        callback.invoke(result, protocol)
    }
}
