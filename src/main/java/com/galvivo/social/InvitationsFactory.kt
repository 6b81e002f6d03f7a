/*
 * Each call builds a new FriendsInvite request by reflection, the same type FriendsInviteFactory
 * builds.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsInvite

internal object InvitationsFactory : () -> ProtocolRequest {

    override fun invoke() = FriendsInvite::class.java.getDeclaredConstructor().newInstance()
}
