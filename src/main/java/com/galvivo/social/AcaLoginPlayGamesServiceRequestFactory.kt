package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesService

// Builds the request through its no-argument constructor by reflection.
object AcaLoginPlayGamesServiceRequestFactory :
    Function0<ProtocolRequest> {
    /**
     * Each call returns a new instance, so sends never share one request object's state.
     */
    override fun invoke(): ProtocolRequest {
        return AcaLoginPlayGamesService::class.java.getDeclaredConstructor().newInstance()
    }
}
