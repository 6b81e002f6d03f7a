/*
 * Requests a device identifier from the active-user service. The init block puts device-describing
 * keys into jsonBody, toCoreRequest aims the request at the did URL before the base class builds
 * it, and toResponse wraps the reply in GetDidResponse, which parses nothing beyond
 * ActiveUserResponse.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GetDid: ActiveUser() {
    lateinit var response: GetDidResponse
        private set

    /**
     * Has no body, so any result must be read through members that ActiveUserResponse exposes.
     */
    class GetDidResponse(coreResponse: Response): ActiveUserResponse(coreResponse) {

    }


    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getGetDid()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetDidResponse(coreResponse)
    }

    init {
        // Unlike the other active-user requests, this body sends no did key; it sends advertising,
        // android and vendor ids plus device, emulator, hacking, OS and zone keys instead.
        jsonBody put HiveKeys.KEY_advertising_id
        jsonBody put HiveKeys.KEY_android_id
        jsonBody put HiveKeys.KEY_api
        jsonBody put HiveKeys.KEY_appid
        jsonBody put HiveKeys.KEY_appversion
        jsonBody put HiveKeys.KEY_country
        jsonBody put HiveKeys.KEY_device
        jsonBody put HiveKeys.KEY_emulator
        jsonBody put HiveKeys.KEY_game_language
        jsonBody put HiveKeys.KEY_hacking
        jsonBody put HiveKeys.KEY_hive_country
        jsonBody put HiveKeys.KEY_language
        jsonBody put HiveKeys.KEY_mdn
        jsonBody put HiveKeys.KEY_os_api_level
        jsonBody put HiveKeys.KEY_osversion
        jsonBody put HiveKeys.KEY_platform
        jsonBody put HiveKeys.KEY_server_id
        jsonBody put HiveKeys.KEY_timezone
        jsonBody put HiveKeys.KEY_vendor_id
        jsonBody put HiveKeys.KEY_zone
    }
}
