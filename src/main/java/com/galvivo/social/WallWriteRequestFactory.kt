/*
 * Builds a new WallWrite request on each call through its no-argument constructor, found by
 * reflection.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.WallWrite

object WallWriteRequestFactory : Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return WallWrite::class.java.getDeclaredConstructor().newInstance()
    }
}
