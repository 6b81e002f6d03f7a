/*
 * Creates a new Init protocol request on every call through its no-argument constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.Init

object InitRequestFactory : () -> ProtocolRequest {
    override fun invoke() = Init::class.java.getDeclaredConstructor().newInstance()
}
