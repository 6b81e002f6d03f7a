/*
 * Each call builds a new FriendsInGame request by reflection through its no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsInGame

internal object FriendsInGameFactory : () -> ProtocolRequest {

    override fun invoke() = FriendsInGame::class.java.getDeclaredConstructor().newInstance()
}
