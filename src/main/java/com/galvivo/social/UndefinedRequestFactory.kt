/*
 * Builds a new UndefinedRequest by reflection on its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UndefinedRequest

internal object UndefinedRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UndefinedRequest::class.java.getDeclaredConstructor().newInstance()
    }
}
