package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesServiceSet

// Builds the request through its no-argument constructor by reflection.
object AcaLoginPlayGamesServiceSetRequestFactory :
    Function0<ProtocolRequest> {
    /**
     * Each call returns a new instance, so sends never share one request object's state.
     */
    override fun invoke(): ProtocolRequest {
        return AcaLoginPlayGamesServiceSet::class.java.getDeclaredConstructor().newInstance()
    }
}
