/*
 * Creates a new SignInPlayer request through its no-argument constructor, by reflection, on every
 * call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SignInPlayer

object SignInPlayerRequestFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SignInPlayer::class.java.getDeclaredConstructor().newInstance()
    }
}
