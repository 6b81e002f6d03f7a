package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.SocialConnect

// Builds the request through its no-argument constructor by reflection.
object SocialConnectRequestFactory :
    Function0<ProtocolRequest> {
    /**
     * Each call returns a new instance and throws if there is no no-argument constructor.
     */
    override fun invoke(): ProtocolRequest {
        return SocialConnect::class.java.getDeclaredConstructor().newInstance()
    }
}
