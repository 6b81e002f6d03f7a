/*
 * Converts a PlayerDelete response into a result and passes it, together with the unchanged
 * protocol object, to the callback.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.PlayerDelete

internal class PlayerDeleteResponseHandler(private val callback: (ResultAPI, PlayerDelete) -> Unit) :
    (PlayerDelete) -> Unit {
    override fun invoke(protocol: PlayerDelete) {
        val result = AuthV4Network.toResultAPI(protocol.response)
        callback.invoke(result, protocol)
    }
}
