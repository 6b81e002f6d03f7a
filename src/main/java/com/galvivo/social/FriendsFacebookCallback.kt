/*
 * Relays the result of a FriendsFacebookRequest to an AsyncRequestListener. A success passes
 * through as is. Any failure becomes the friends-request network error code with an empty message.
 * The response JSON is forwarded in both cases.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.FriendsFacebookRequest

internal class FriendsFacebookCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, FriendsFacebookRequest) -> Unit {
    override fun invoke(resultApi: ResultAPI, friendsFacebookRequest: FriendsFacebookRequest) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, friendsFacebookRequest.response.contentJSONObject)
        } else {
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsRequest, ""), friendsFacebookRequest.response.contentJSONObject)
        }
    }
}
