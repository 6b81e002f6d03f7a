/*
 * Requests users by uid list. Construction seeds jsonBody with the uid list key, toCoreRequest
 * points the request at the users endpoint, and toResponse wraps the reply in UsersResponse, which
 * pulls the user_list array out of a successful response.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class Users : SocialApi() {

    class UsersResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var uidListJsonArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    // optJSONArray yields null when user_list is absent or not an array, so
                    // callers must handle a null uidListJsonArray.
                    uidListJsonArray = contentJSONObject.optJSONArray("user_list")
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }

            }
        }
    }

    lateinit var response: UsersResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.users
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UsersResponse(coreResponse)
    }

    init {
        jsonBody.put(HiveKeys.KEY_uid_list)
    }
}
