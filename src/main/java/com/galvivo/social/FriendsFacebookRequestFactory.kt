/*
 * Each call builds a new FriendsFacebookRequest by reflection through its no-argument constructor,
 * one instance per call.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsFacebookRequest

internal object FriendsFacebookRequestFactory : () -> ProtocolRequest {

    override fun invoke() = FriendsFacebookRequest::class.java.getDeclaredConstructor().newInstance()
}
