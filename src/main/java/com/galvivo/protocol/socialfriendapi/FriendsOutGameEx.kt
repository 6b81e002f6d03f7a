/*
 * Requests the friend list from the friendsOutGameV2 endpoint and keeps the returned friend_list
 * array. toCoreRequest sets the URL before the shared base builds headers and body. toResponse
 * then wraps the reply in response, which must not be read before that call.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class FriendsOutGameEx(): SocialFriendApi()
{
    class FriendsOutGameExResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)
    {
        var friendJsonArray: JSONArray? = null

        /**
         * This block runs after the base response's init, so isSuccess already reflects the
         * error_code parsed there.
         */
        init
        {
            try
            {
                if(isSuccess)
                {
                    // optJSONArray gives null when friend_list is absent or not an array, so
                    // friendJsonArray can stay null even on success.
                    friendJsonArray = contentJSONObject.optJSONArray("friend_list")
                }
            }catch (e: Exception){
                Logger.protocolLog("$e",Logger.LogType.Warning)
                // Setting -1 makes isSuccess false, so a parse failure reads as a failed reply.
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsOutGameV2
        return super.toCoreRequest()
    }

    lateinit var response: FriendsOutGameExResponse
        private set

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        response = FriendsOutGameExResponse(coreResponse)
    }
}
