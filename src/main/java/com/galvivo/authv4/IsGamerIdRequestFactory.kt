/*
 * Creates a new IsGamerId request on each call by reflectively invoking its no-argument
 * constructor.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.IsGamerId

internal object IsGamerIdRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = IsGamerId::class.java.getDeclaredConstructor().newInstance()
}
