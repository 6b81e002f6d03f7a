/*
 * Turns a finished friend-reject request into exactly one listener call, passing the response
 * content through whether or not the request succeeded.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.FriendsRejectRequest

internal class FriendsRejectResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, FriendsRejectRequest) -> Unit {
    override fun invoke(resultApi: ResultAPI, friendsRejectRequest: FriendsRejectRequest) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, friendsRejectRequest.response.contentJSONObject)
        } else {
            // Failure replaces the incoming result with a fixed network-error code and an empty
            // message, while the response body is still forwarded.
            val errorResult = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsRejectRequest, "")
            listener.onComplete(errorResult, friendsRejectRequest.response.contentJSONObject)
        }
    }
}
