/*
 * Fetches the received friend-request list from the friendsReceiveList endpoint. The reply type
 * adds nothing to the base response, so callers learn only error_code and error_msg from it.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class FriendsReceiveList: SocialFriendApi()
{
    /**
     * Assigned only in toResponse; reading it before a reply has been handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: FriendsReceiveListResponse
        private set

    //region Request
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsReceiveList
        return super.toCoreRequest()
    }
    //endregion

    //region Response
    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)

        response = FriendsReceiveListResponse(
            coreResponse
        )
    }

    class FriendsReceiveListResponse(
        coreResponse: Response
    ) : SocialFriendApiResponse(coreResponse){

    }
    //endregion
}
