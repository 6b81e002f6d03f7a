/*
 * Builds the select-IdP call: init hands thirteen HiveKeys entries to put with jsonBody,
 * toCoreRequest sets the endpoint before delegating, and toResponse lets the base handle the reply
 * before wrapping it in a SelectIdpResponse. That response's init pulls the data object out of a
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

class SelectIdp : AuthV4() {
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
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_idp_user_id)
        put(jsonBody, HiveKeys.KEY_idp_id)
        put(jsonBody, HiveKeys.KEY_player)
    }

    override fun toCoreRequest(): Request {
        // Set before the super call so the base request runs with this endpoint already on
        // coreRequest.
        coreRequest.url = UrlManager.AuthV4.selectIdp
        return super.toCoreRequest()
    }

    lateinit var response: SelectIdpResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SelectIdpResponse(coreResponse)
    }

    class SelectIdpResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    // optJSONObject gives null when data is missing or is not an object, and
                    // replies that are not successful skip this, so data can stay null either way.
                    data = contentJSONObject.optJSONObject("data")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
