/*
 * Sends a request to the friendsFacebookRequest endpoint and stores the reply in a plain
 * SocialFriendApiResponse subclass. No body fields are added and no content is parsed.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class FriendsFacebookRequest : SocialFriendApi() {

    class FriendsFacebookRequestResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)

    lateinit var response: FriendsFacebookRequestResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsFacebookRequest
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsFacebookRequestResponse(coreResponse)
    }
}
