/*
 * Creates a new SignOut request through its no-argument constructor, by reflection, on each call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SignOut

object SignOutRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SignOut::class.java.getDeclaredConstructor().newInstance()
    }
}
