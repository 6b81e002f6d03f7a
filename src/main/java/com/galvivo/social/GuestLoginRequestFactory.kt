package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.GuestLogin

// Builds the request through its no-argument constructor by reflection.
object GuestLoginRequestFactory :
    Function0<ProtocolRequest> {
    /**
     * Each call returns a new instance; throws without a no-argument constructor.
     */
    override fun invoke(): ProtocolRequest {
        return GuestLogin::class.java.getDeclaredConstructor().newInstance()
    }
}
