/*
 * Hands a finished FriendsFacebookRequest to the caller's callback, passing its response converted
 * to a ResultAPI together with the request itself.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialfriendapi.FriendsFacebookRequest

internal class FriendsFacebookRequestCallback(private val callback: (ResultAPI, FriendsFacebookRequest) -> Unit) : (FriendsFacebookRequest) -> Unit {

    override fun invoke(p: FriendsFacebookRequest) {
        callback.invoke(HiveGraph.toResultAPI(p.response), p)
    }
}
