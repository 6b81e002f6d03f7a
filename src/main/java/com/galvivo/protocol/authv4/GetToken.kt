/*
 * Builds the AuthV4 get-token request from device, locale and player keys, and wraps the reply
 * without reading any fields of its own.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GetToken : AuthV4() {

    lateinit var response: GetTokenResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.getToken
        return super.toCoreRequest()
    }

    /**
     * super.toResponse runs before response is assigned, so response stays uninitialized until a
     * reply is handled, and reading it earlier throws.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetTokenResponse(coreResponse)
    }

    class GetTokenResponse(coreResponse: Response) : AuthV4Response(coreResponse) {

    }
}
