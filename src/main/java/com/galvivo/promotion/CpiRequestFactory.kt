/*
 * Creates a new Cpi request on every call through its no-argument constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.Cpi

object CpiRequestFactory : () -> ProtocolRequest {
    override fun invoke() = Cpi::class.java.getDeclaredConstructor().newInstance()
}
