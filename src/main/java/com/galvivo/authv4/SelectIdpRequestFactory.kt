/*
 * Creates a new SelectIdp request on each call by reflectively invoking its no-argument
 * constructor.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SelectIdp

internal object SelectIdpRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = SelectIdp::class.java.getDeclaredConstructor().newInstance()
}
