package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class CustomAuthConnect : AuthV4() {
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_sdk_version)
        put(jsonBody, HiveKeys.KEY_os_version)
        put(jsonBody, HiveKeys.KEY_os_api_level)
        put(jsonBody, HiveKeys.KEY_os)
        put(jsonBody, HiveKeys.KEY_device_model)
        put(jsonBody, HiveKeys.KEY_country)
        put(jsonBody, HiveKeys.KEY_game_language)
        put(jsonBody, HiveKeys.KEY_custom_auth_key)
        put(jsonBody, HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.customAuthConnect
        return super.toCoreRequest()
    }

    lateinit var response: CustomAuthConnectResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CustomAuthConnectResponse(coreResponse)
    }

    class CustomAuthConnectResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        /**
         * The reply's "data" object. It is read on failure too, since a conflict reply names
         * the other player there.
         */
        var data: JSONObject? = null

        /**
         * The provider the custom key was connected as, read from "data" of a successful reply.
         */
        var idpUserId: String = ""
        var idpId: String = ""

        init {
            try {
                data = contentJSONObject.optJSONObject("data")
                idpUserId = data?.optString("idp_user_id") ?: ""
                idpId = data?.optString("idp_id") ?: ""
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }
        }
    }
}
