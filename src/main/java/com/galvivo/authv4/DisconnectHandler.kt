/*
 * Converts a finished Disconnect protocol's response to a ResultAPI and passes it to the callback
 * together with the protocol.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.Disconnect

internal class DisconnectHandler(
    private val callback: (ResultAPI, Disconnect) -> Unit
):(Disconnect) -> Unit {
    override fun invoke(protocol: Disconnect) {
        val resultAPI = AuthV4Network.toResultAPI(protocol.response)
        callback.invoke(resultAPI, protocol)
    }
}
