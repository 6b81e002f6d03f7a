/*
 * Supplies a fresh Review request on each call, built by reflection through its no-argument
 * constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.Review

object ReviewRequestFactory : () -> ProtocolRequest {
    override fun invoke(): Review =
        Review::class.java.getDeclaredConstructor().newInstance()
}
