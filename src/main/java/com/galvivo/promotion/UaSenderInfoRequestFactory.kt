/*
 * Supplies a fresh UaSenderInfo request on each call, built by reflection through its no-argument
 * constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.UaSenderInfo

object UaSenderInfoRequestFactory : () -> ProtocolRequest {
    override fun invoke(): UaSenderInfo =
        UaSenderInfo::class.java.getDeclaredConstructor().newInstance()
}
