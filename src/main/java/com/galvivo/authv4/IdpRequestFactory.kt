/*
 * Creates a new Idp request on each call through its no-argument constructor by reflection.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.Idp

internal object IdpRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = Idp::class.java.getDeclaredConstructor().newInstance()
}
