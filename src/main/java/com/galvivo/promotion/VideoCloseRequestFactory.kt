/*
 * Supplies a fresh VideoClose request on each call, typed only as the general ProtocolRequest.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.VideoClose

object VideoCloseRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        VideoClose::class.java.getDeclaredConstructor().newInstance()
}
