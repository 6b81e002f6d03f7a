/*
 * Sends a player's phone number and phone code, with a signature and did, to the deviceModifyUser
 * URL, and keeps the reply as a plain AuthV4Response with no extra fields.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class DeviceModifyUser: AuthV4() {
    lateinit var response: DeviceModifyUserResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_phone_number)
        jsonBody.put(HiveKeys.KEY_phone_code)
        jsonBody.put(HiveKeys.KEY_signature)
        jsonBody.put(HiveKeys.KEY_did)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceModifyUser
        return super.toCoreRequest()
    }

    /**
     * Base handling runs first, then response wraps the same Response; until this is called,
     * response is unset.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = DeviceModifyUserResponse(coreResponse)
    }

    class DeviceModifyUserResponse(coreResponse: Response): AuthV4Response(coreResponse)
}
