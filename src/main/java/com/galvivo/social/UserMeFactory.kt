/*
 * Creates a new UserMe request through its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UserMe

internal object UserMeFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UserMe::class.java.getDeclaredConstructor().newInstance()
    }
}
