/*
 * Each call builds a new FriendsInGameEx request by reflection through its no-argument
 * constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsInGameEx

internal object FriendsInGameExFactory : () -> ProtocolRequest {

    override fun invoke() = FriendsInGameEx::class.java.getDeclaredConstructor().newInstance()
}
