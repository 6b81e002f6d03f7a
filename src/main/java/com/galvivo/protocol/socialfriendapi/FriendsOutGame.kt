/*
 * Calls the friendsOutGame endpoint. The URL is set just before the base request is built, and
 * FriendsOutGameResponse copies friend_list from a successful reply.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class FriendsOutGame : SocialFriendApi() {

    class FriendsOutGameResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var friendJsonArray: JSONArray? = null

        init {
            // Only successful replies are parsed; otherwise friendJsonArray keeps its null
            // default.
            if (isSuccess) {
                try {
                    friendJsonArray = contentJSONObject.optJSONArray("friend_list")
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // A failure while reading becomes error code -1 with the exception text, after
                    // a warning log.
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }

            }
        }
    }

    lateinit var response: FriendsOutGameResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsOutGame
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsOutGameResponse(coreResponse)
    }
}
