/*
 * Each call builds a new FriendsRequest by reflection through its no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsRequest

internal object FriendsRequestFactory : () -> ProtocolRequest {

    override fun invoke() = FriendsRequest::class.java.getDeclaredConstructor().newInstance()
}
