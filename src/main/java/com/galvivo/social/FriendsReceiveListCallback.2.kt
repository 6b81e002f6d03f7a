package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.FriendsReceiveList

internal class FriendsReceiveListCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, FriendsReceiveList) -> Unit {
    override fun invoke(resultApi: ResultAPI, friendsReceiveList: FriendsReceiveList) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, friendsReceiveList.response.contentJSONObject)
        } else {
            // Failure becomes a fixed receive-list error with an empty message; response content
            // is forwarded either way.
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsReceiveList, ""), friendsReceiveList.response.contentJSONObject)
        }
    }
}
