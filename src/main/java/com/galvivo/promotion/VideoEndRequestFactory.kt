/*
 * Supplies a fresh VideoEnd request per call, returned as the general ProtocolRequest type.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.VideoEnd

object VideoEndRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        VideoEnd::class.java.getDeclaredConstructor().newInstance()
}
