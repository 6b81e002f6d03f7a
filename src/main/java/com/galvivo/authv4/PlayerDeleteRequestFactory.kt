/*
 * Creates a new PlayerDelete request on each call by reflectively invoking its no-argument
 * constructor.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.PlayerDelete

internal object PlayerDeleteRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = PlayerDelete::class.java.getDeclaredConstructor().newInstance()
}
