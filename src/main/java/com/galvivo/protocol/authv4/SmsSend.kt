/*
 * Builds the SMS send call from KEY_appid, KEY_player_id, KEY_phone_number, KEY_phone_code,
 * KEY_type and KEY_use_api, and on a successful reply keeps the data object and its signature
 * string. toCoreRequest sets the endpoint before delegating, and toResponse runs the base handling
 * before building SmsSendResponse.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class SmsSend : AuthV4() {
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_phone_number)
        put(jsonBody, HiveKeys.KEY_phone_code)
        put(jsonBody, HiveKeys.KEY_type)
        put(jsonBody, HiveKeys.KEY_use_api)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.smsSend
        return super.toCoreRequest()
    }

    lateinit var response: SmsSendResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SmsSendResponse(coreResponse)
    }

    class SmsSendResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        /**
         * Stays empty when the reply fails or has no data object; optString also gives an empty
         * string when signature is missing.
         */
        var signature = ""

        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    val dataObject = contentJSONObject.optJSONObject("data")
                    if (dataObject != null) {
                        signature = dataObject.optString("signature")
                    }
                    data = dataObject
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
