/*
 * Requests a TalkPlus token for the player. init hands KEY_appid, KEY_did and KEY_player_id to put
 * with jsonBody, and toCoreRequest sets the endpoint before delegating. toResponse runs the base
 * handling, then TalkPlusGetTokenResponse reads talkplus_token from the data object of a
 * successful reply.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class TalkPlusGetToken : AuthV4() {
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.talkplusGetToken
        return super.toCoreRequest()
    }

    lateinit var response: TalkPlusGetTokenResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = TalkPlusGetTokenResponse(coreResponse)
    }

    class TalkPlusGetTokenResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        /**
         * Empty unless a successful reply carries data with talkplus_token; optString gives an
         * empty string when that key is missing.
         */
        var talkPlusToken = ""

        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    val dataObject = contentJSONObject.optJSONObject("data")
                    if (dataObject != null) {
                        talkPlusToken = dataObject.optString("talkplus_token")
                    }
                    // Kept even when the token is absent, so data may be set while talkPlusToken
                    // is empty.
                    data = dataObject
                } catch (e: Exception) {
                    // Exceptions are logged as warnings and recorded as resultCode -1, with
                    // "[Exception] " and the exception text in resultMsg.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
