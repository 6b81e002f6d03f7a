/*
 * Creates a new MoreGamesClick request on every call through its no-argument constructor, by
 * reflection.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.MoreGamesClick

object MoreGamesClickRequestFactory : () -> ProtocolRequest {
    override fun invoke() = MoreGamesClick::class.java.getDeclaredConstructor().newInstance()
}
