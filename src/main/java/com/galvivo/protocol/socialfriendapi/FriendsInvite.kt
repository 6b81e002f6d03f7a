/*
 * Calls the friendsInvite endpoint. FriendsInviteResponse keeps the friend_list array of a
 * successful reply and reads no other fields.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class FriendsInvite : SocialFriendApi() {

    class FriendsInviteResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var friendJsonArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    // Null when friend_list is absent or not an array.
                    friendJsonArray = contentJSONObject.optJSONArray("friend_list")
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // An exception while reading is logged and recorded as error code -1 with its
                    // message.
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }

            }
        }
    }

    /**
     * Set only by toResponse.
     */
    lateinit var response: FriendsInviteResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsInvite
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsInviteResponse(coreResponse)
    }
}
