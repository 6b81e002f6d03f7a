/*
 * Each call builds a new FriendsOutGameEx request by reflection through its no-argument
 * constructor, one per call.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsOutGameEx

internal object FriendsOutGameExFactory : () -> ProtocolRequest {

    override fun invoke() = FriendsOutGameEx::class.java.getDeclaredConstructor().newInstance()
}
