/*
 * Calls the friendsInGameV2 endpoint. toResponse runs the base handler and then wraps the same
 * reply in FriendsInGameExResponse, which reads only friend_list.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class FriendsInGameEx : SocialFriendApi() {

    class FriendsInGameExResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var friendJsonArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    // optJSONArray returns null for an absent or non-array friend_list, so a
                    // missing field and a wrong type both leave friendJsonArray null.
                    friendJsonArray = contentJSONObject.optJSONArray("friend_list")
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }

            }
        }
    }

    /**
     * Throws if read before toResponse.
     */
    lateinit var response: FriendsInGameExResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsInGameV2
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsInGameExResponse(coreResponse)
    }
}
