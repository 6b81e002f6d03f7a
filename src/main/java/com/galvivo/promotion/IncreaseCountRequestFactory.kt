/*
 * Creates a new IncreaseCount request on every call through its no-argument constructor, by
 * reflection.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.IncreaseCount

object IncreaseCountRequestFactory : () -> ProtocolRequest {
    override fun invoke() = IncreaseCount::class.java.getDeclaredConstructor().newInstance()
}
