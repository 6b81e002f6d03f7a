/*
 * Hands a finished FriendsRequest to the callback with its response converted to a ResultAPI.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialfriendapi.FriendsRequest

internal class FriendsRequestCallback(private val callback: (ResultAPI, FriendsRequest) -> Unit) : (FriendsRequest) -> Unit {

    override fun invoke(p: FriendsRequest) {
        callback.invoke(HiveGraph.toResultAPI(p.response), p)
    }
}
