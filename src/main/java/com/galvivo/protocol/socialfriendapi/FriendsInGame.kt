/*
 * Calls the friendsInGame endpoint. The URL is set before the base request is built, and
 * FriendsInGameResponse pulls the friend_list array from a successful reply.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class FriendsInGame : SocialFriendApi() {

    class FriendsInGameResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var friendJsonArray: JSONArray? = null

        init {
            // Failed responses skip parsing, so friendJsonArray stays null.
            if (isSuccess) {
                try {
                    friendJsonArray = contentJSONObject.optJSONArray("friend_list")
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }

            }
        }
    }

    lateinit var response: FriendsInGameResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsInGame
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        // The base handler runs before the typed response is built from the same core Response.
        super.toResponse(coreResponse)
        response = FriendsInGameResponse(coreResponse)
    }
}
