/*
 * Supplies a fresh SignIn request each time it is invoked, built by reflection through its
 * no-argument constructor.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SignIn

internal object SignInRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SignIn::class.java.getDeclaredConstructor().newInstance()
    }
}
