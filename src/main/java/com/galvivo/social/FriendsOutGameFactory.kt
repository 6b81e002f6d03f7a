/*
 * Each call builds a new FriendsOutGame request by reflection through its no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsOutGame

internal object FriendsOutGameFactory : () -> ProtocolRequest {

    override fun invoke() = FriendsOutGame::class.java.getDeclaredConstructor().newInstance()
}
