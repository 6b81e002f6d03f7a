/*
 * Each call builds a new FriendsAll request by reflection through its no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsAll

internal object FriendsAllFactory : () -> ProtocolRequest {

    override fun invoke() = FriendsAll::class.java.getDeclaredConstructor().newInstance()
}
