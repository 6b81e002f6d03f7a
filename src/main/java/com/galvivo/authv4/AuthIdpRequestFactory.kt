/*
 * Creates a new AuthIdp request on each call by reflectively invoking its no-argument constructor.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.AuthIdp

internal object AuthIdpRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = AuthIdp::class.java.getDeclaredConstructor().newInstance()
}
