package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialfriendapi.FriendsReceiveList

internal class FriendsReceiveListCallback(private val callback: (ResultAPI, FriendsReceiveList) -> Unit) : (FriendsReceiveList) -> Unit {

    override fun invoke(p: FriendsReceiveList) {
        // Converts the response into ResultAPI, then hands both to the caller.
        callback.invoke(HiveGraph.toResultAPI(p.response), p)
    }
}
