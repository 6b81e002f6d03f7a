/*
 * Calls the friendsAll endpoint. toResponse wraps the reply in FriendsAllResponse, which copies
 * the friend_list array when the call succeeded.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class FriendsAll : SocialFriendApi() {

    class FriendsAllResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var friendJsonArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    // Stays null when friend_list is missing or not an array; a thrown exception
                    // instead becomes error code -1 with its text.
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
     * Unset until toResponse runs.
     */
    lateinit var response: FriendsAllResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsAll
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsAllResponse(coreResponse)
    }
}
