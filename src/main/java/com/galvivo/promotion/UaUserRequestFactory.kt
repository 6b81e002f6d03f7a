/*
 * Supplies a fresh UaUser request on each call, built by reflection through its no-argument
 * constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.UaUser

object UaUserRequestFactory : () -> ProtocolRequest {
    override fun invoke(): UaUser =
        UaUser::class.java.getDeclaredConstructor().newInstance()
}
