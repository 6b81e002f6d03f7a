package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class AuthIdp : AuthV4() {
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_idp_id)
        put(jsonBody, HiveKeys.KEY_idp_code)
        put(jsonBody, HiveKeys.KEY_sdk_version)
        put(jsonBody, HiveKeys.KEY_os)
        put(jsonBody, HiveKeys.KEY_country)
        put(jsonBody, HiveKeys.KEY_game_language)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.authIdp
        return super.toCoreRequest()
    }

    lateinit var response: AuthIdpResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AuthIdpResponse(coreResponse)
    }

    class AuthIdpResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        /**
         * The reply's "data" object. It is read on failure too, since a conflict reply names
         * the other player there.
         */
        var data: JSONObject? = null

        init {
            try {
                data = contentJSONObject.optJSONObject("data")
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }
        }
    }
}
