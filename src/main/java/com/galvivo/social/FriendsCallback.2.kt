package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.FriendsRequest

internal class FriendsCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, FriendsRequest) -> Unit {
    override fun invoke(resultApi: ResultAPI, friendsRequest: FriendsRequest) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, friendsRequest.response.contentJSONObject)
        } else {
            // Failure becomes a fixed friends error with an empty message; content is forwarded
            // either way.
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsRequest, ""), friendsRequest.response.contentJSONObject)
        }
    }
}
