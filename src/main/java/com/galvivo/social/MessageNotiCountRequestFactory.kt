package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.MessageNotiCount

// Builds the request through its no-argument constructor by reflection.
object MessageNotiCountRequestFactory :
    Function0<ProtocolRequest> {
    /**
     * Each call returns a new instance and throws if there is no no-argument constructor.
     */
    override fun invoke(): ProtocolRequest {
        return MessageNotiCount::class.java.getDeclaredConstructor().newInstance()
    }
}
