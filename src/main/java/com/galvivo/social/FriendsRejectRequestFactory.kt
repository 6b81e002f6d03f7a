package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsRejectRequest

// Builds the request through its no-argument constructor by reflection.
object FriendsRejectRequestFactory :
    Function0<ProtocolRequest> {
    /**
     * Each call returns a new instance and throws if there is no no-argument constructor.
     */
    override fun invoke(): ProtocolRequest {
        return FriendsRejectRequest::class.java.getDeclaredConstructor().newInstance()
    }
}
