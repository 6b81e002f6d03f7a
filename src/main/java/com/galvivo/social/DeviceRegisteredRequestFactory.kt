package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.DeviceRegistered

// Builds the request through its no-argument constructor by reflection.
object DeviceRegisteredRequestFactory :
    Function0<ProtocolRequest> {
    /**
     * Each call returns a new instance and throws if there is no no-argument constructor.
     */
    override fun invoke(): ProtocolRequest {
        return DeviceRegistered::class.java.getDeclaredConstructor().newInstance()
    }
}
