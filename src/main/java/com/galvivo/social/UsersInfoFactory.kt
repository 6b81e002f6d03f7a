/*
 * Creates a new UsersInfo request through its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UsersInfo

internal object UsersInfoFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UsersInfo::class.java.getDeclaredConstructor().newInstance()
    }
}
