/*
 * Creates a new MoreGames request on every call through its no-argument constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.MoreGames

object MoreGamesRequestFactory : () -> ProtocolRequest {
    override fun invoke() = MoreGames::class.java.getDeclaredConstructor().newInstance()
}
