/*
 * Builds a new AcaUserQuitRequest by reflection on its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.AcaUserQuitRequest

internal object UserDeleteRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return AcaUserQuitRequest::class.java.getDeclaredConstructor().newInstance()
    }
}
