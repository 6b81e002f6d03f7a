/*
 * Creates a new CustomAuthSignInIdp request by reflection on its no-argument constructor on every
 * invoke.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.CustomAuthSignInIdp

internal object CustomAuthSignInIdpRequestFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = CustomAuthSignInIdp::class.java.getDeclaredConstructor().newInstance()
}
