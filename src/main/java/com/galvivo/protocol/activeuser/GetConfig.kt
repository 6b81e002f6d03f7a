/*
 * Requests active-user configuration. The init block puts its keys into jsonBody, toCoreRequest
 * sets the config URL before the base class builds the Request, and toResponse stores the reply.
 * GetConfigResponse adds no fields, so callers can read only what ActiveUserResponse provides.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GetConfig : ActiveUser() {
    /**
     * Lateinit and set only by toResponse; reading it earlier throws.
     */
    lateinit var response: GetConfigResponse
        private set

    class GetConfigResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {

    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getGetConfig()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetConfigResponse(coreResponse)
    }

    init {
        jsonBody put HiveKeys.KEY_agreement_sms
        jsonBody put HiveKeys.KEY_agreement_version
        jsonBody put HiveKeys.KEY_api
        jsonBody put HiveKeys.KEY_appid
        jsonBody put HiveKeys.KEY_appversion
        jsonBody put HiveKeys.KEY_country
        jsonBody put HiveKeys.KEY_did
        jsonBody put HiveKeys.KEY_game_language
        jsonBody put HiveKeys.KEY_hive_country
        jsonBody put HiveKeys.KEY_language
        jsonBody put HiveKeys.KEY_mdn
        jsonBody put HiveKeys.KEY_platform
        jsonBody put HiveKeys.KEY_server_id
        // Unlike GetAgreement and GetNotice, this body also carries timestamp and timezone_offset,
        // and it leaves out app_version_display.
        jsonBody put HiveKeys.KEY_timestamp
        jsonBody put HiveKeys.KEY_timezone
        jsonBody put HiveKeys.KEY_timezone_offset
    }
}
