/*
 * Creates a new Disconnect request by reflection on its no-argument constructor on every invoke.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.Disconnect

internal object DisconnectRequestFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = Disconnect::class.java.getDeclaredConstructor().newInstance()
}
