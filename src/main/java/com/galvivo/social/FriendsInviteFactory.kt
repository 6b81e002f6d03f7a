/*
 * Each call builds a new FriendsInvite request by reflection through its no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsInvite

internal object FriendsInviteFactory : () -> ProtocolRequest {

    override fun invoke() = FriendsInvite::class.java.getDeclaredConstructor().newInstance()
}
