/*
 * Creates a new UserModify request through its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UserModify

internal object UserModifyFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UserModify::class.java.getDeclaredConstructor().newInstance()
    }
}
