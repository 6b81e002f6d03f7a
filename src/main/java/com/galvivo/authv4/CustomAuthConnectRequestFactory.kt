/*
 * Creates a new CustomAuthConnect request by reflection on its no-argument constructor on every
 * invoke, typed as a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.CustomAuthConnect

internal object CustomAuthConnectRequestFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = CustomAuthConnect::class.java.getDeclaredConstructor().newInstance()
}
