/*
 * Builds the AuthV4 disconnect request from device, locale, player and IdP identity keys, then
 * wraps the reply. DisconnectResponse reads no fields of its own and exposes only what
 * AuthV4Response provides.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Disconnect : AuthV4() {

    lateinit var response: DisconnectResponse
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
        jsonBody.put(HiveKeys.KEY_idp_user_id)
        jsonBody.put(HiveKeys.KEY_idp_id)
    }

    /**
     * The URL is set on the shared coreRequest before delegating, so the Request that super
     * returns targets the disconnect endpoint.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.disconnect
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DisconnectResponse(coreResponse)
    }

    class DisconnectResponse(coreResponse: Response) : AuthV4Response(coreResponse) {

    }
}
