/*
 * Works like the friendsAll call but is sent to the friendsAllV2 endpoint. A successful reply's
 * friend_list array is kept in friendJsonArray, and no other fields are read.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class FriendsAllEx : SocialFriendApi() {

    class FriendsAllExResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var friendJsonArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    friendJsonArray = contentJSONObject.optJSONArray("friend_list")
                } catch (e: Exception) {
                    // Parse errors are logged as warnings and turn into error code -1 with the
                    // exception text.
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }

            }
        }
    }

    lateinit var response: FriendsAllExResponse
        private set

    override fun toCoreRequest(): Request {
        // Assigned first so the base toCoreRequest builds the request against this URL.
        coreRequest.url = UrlManager.SocialFriendApi.friendsAllV2
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsAllExResponse(coreResponse)
    }
}
