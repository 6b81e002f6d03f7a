/*
 * Creates a new Navigation request on every call through its no-argument constructor, by
 * reflection.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.newsv2.Navigation

object NavigationRequestFactory : () -> ProtocolRequest {
    override fun invoke() = Navigation::class.java.getDeclaredConstructor().newInstance()
}
