/*
 * Sends appid and country to the gamer-id check endpoint, and keeps the signature and url from the
 * reply's data object.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class IsGamerId : AuthV4() {

    lateinit var response: IsGamerIdResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_hive_country)
    }

    override fun toCoreRequest(): Request {
        // Unlike the sibling requests, the endpoint comes from a function call, which is evaluated
        // each time the request is built.
        coreRequest.url = UrlManager.AuthV4.isGamerId()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IsGamerIdResponse(coreResponse)
    }

    class IsGamerIdResponse(coreResponse: Response) : AuthV4Response(coreResponse) {

        var signature: String = ""
        var url: String = ""
        var data: JSONObject? = null

        init {
            if (this.isSuccess) {
                try {
                    // A missing data object leaves data null, and the elvis fallbacks leave both
                    // strings empty.
                    data = contentJSONObject.optJSONObject("data")
                    signature = data?.optString("signature") ?: ""
                    url = data?.optString("url") ?: ""

                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
