/*
 * Creates a new UserEx request through its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UserEx

internal object UserExFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UserEx::class.java.getDeclaredConstructor().newInstance()
    }
}
