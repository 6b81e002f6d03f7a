/*
 * Sends a reject to the friendsRejectRequest endpoint and wraps the reply, keeping only the base
 * error_code and error_msg.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class FriendsRejectRequest: SocialFriendApi()
{
    //region Request
    override fun toCoreRequest(): Request
    {
        coreRequest.url = UrlManager.SocialFriendApi.friendsRejectRequest
        return super.toCoreRequest()
    }
    //endregion

    lateinit var response: MessageNotiCountResponse
        private set

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        response = MessageNotiCountResponse(coreResponse)
    }

    /**
     * A separate nested type from the one inside MessageNotiCount; it adds no fields beyond the
     * base response.
     */
    class MessageNotiCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)
}
