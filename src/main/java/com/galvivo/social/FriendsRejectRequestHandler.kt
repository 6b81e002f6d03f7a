/*
 * Relays a FriendsRejectRequest object to the callback, paired with a ResultAPI built from its
 * response.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialfriendapi.FriendsRejectRequest

internal class FriendsRejectRequestHandler(private val callback: (ResultAPI, FriendsRejectRequest) -> Unit) :
    Function1<FriendsRejectRequest, Unit> {
    override fun invoke(it: FriendsRejectRequest) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
