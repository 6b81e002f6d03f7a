/*
 * Each call builds a new FriendsAllEx request by reflection through its no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsAllEx

internal object FriendsAllExFactory : () -> ProtocolRequest {

    override fun invoke() = FriendsAllEx::class.java.getDeclaredConstructor().newInstance()
}
