/*
 * Creates a new Users request through its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.Users

internal object UsersFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return Users::class.java.getDeclaredConstructor().newInstance()
    }
}
