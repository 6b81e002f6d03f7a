/*
 * Follows the same flow as the users request but is sent to the usersV2 endpoint. The init block
 * seeds jsonBody with the uid list key, and a successful reply's user_list array lands in
 * uidListJsonArray.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class UsersInfo : SocialApi() {

    class UsersInfoResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var uidListJsonArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    uidListJsonArray = contentJSONObject.optJSONArray("user_list")
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    errorCode = -1
                    // A parse failure is logged and recorded as error code -1 with the exception
                    // text, leaving uidListJsonArray null.
                    errorMsg = "[Exception] $e"
                }

            }
        }
    }

    /**
     * Throws if read before toResponse has run.
     */
    lateinit var response: UsersInfoResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.usersV2
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UsersInfoResponse(coreResponse)
    }

    init {
        jsonBody.put(HiveKeys.KEY_uid_list)
    }
}
