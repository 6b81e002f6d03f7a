package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.GuestKey

// Builds the request through its no-argument constructor by reflection.
object GuestKeyRequestFactory :
    Function0<ProtocolRequest> {
    /**
     * Each call returns a new instance; throws without a no-argument constructor.
     */
    override fun invoke(): ProtocolRequest {
        return GuestKey::class.java.getDeclaredConstructor().newInstance()
    }
}
