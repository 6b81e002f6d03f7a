/*
 * Sends a friend request to the friendsRequest endpoint. toCoreRequest fixes the URL before the
 * base serializes the body, and toResponse wraps the reply, which reports only error status.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class FriendsRequest: SocialFriendApi(){
    lateinit var response: FriendsRequestResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsRequest
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsRequestResponse(coreResponse)
    }

    class FriendsRequestResponse(coreResponse: Response): SocialFriendApiResponse(coreResponse)
    {
    }
}
