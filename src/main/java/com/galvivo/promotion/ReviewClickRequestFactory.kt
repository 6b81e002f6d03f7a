/*
 * Supplies a fresh ReviewClick request on each call, built by reflection through its no-argument
 * constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.ReviewClick

object ReviewClickRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ReviewClick =
        ReviewClick::class.java.getDeclaredConstructor().newInstance()
}
