/*
 * Each call builds a new FriendsReceiveList request by reflection through its no-argument
 * constructor, one per call.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsReceiveList

internal object FriendsReceiveListFactory : () -> ProtocolRequest {

    override fun invoke() = FriendsReceiveList::class.java.getDeclaredConstructor().newInstance()
}
