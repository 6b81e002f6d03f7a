/*
 * Creates a new UserMeEx request through its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UserMeEx

internal object UserMeExFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UserMeEx::class.java.getDeclaredConstructor().newInstance()
    }
}
