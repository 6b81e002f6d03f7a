/*
 * Supplies a fresh SignInIdp request on every invocation, built by reflection through its
 * no-argument constructor.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SignInIdp

internal object SignInIdpRequestFactory : () -> ProtocolRequest {
    override fun invoke(): SignInIdp {
        return SignInIdp::class.java.getDeclaredConstructor().newInstance()
    }
}
