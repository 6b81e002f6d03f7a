/*
 * Sends a signed request carrying appid, player id, signature and did to the deviceDeleteUser URL,
 * and keeps the reply as a plain base response.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class DeviceDeleteUser: AuthV4() {
    lateinit var response: DeviceDeleteUserResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_signature)
        jsonBody.put(HiveKeys.KEY_did)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceDeleteUser
        return super.toCoreRequest()
    }

    /**
     * The base toResponse runs before response is assigned, and response stays unset until this is
     * called.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = DeviceDeleteUserResponse(coreResponse)
    }

    class DeviceDeleteUserResponse(coreResponse: Response): AuthV4Response(coreResponse)
}
