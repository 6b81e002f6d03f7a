/*
 * Sends a device_name together with the seq of a device entry for a player to the deviceModify
 * URL, and reads the reply only as a base AuthV4Response.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class DeviceModify: AuthV4() {
    lateinit var response: DeviceModifyResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_seq)
        jsonBody.put(HiveKeys.KEY_device_name)
        jsonBody.put(HiveKeys.KEY_did)
    }

    /**
     * Setting the url first means the request the base class returns already targets deviceModify.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceModify
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = DeviceModifyResponse(coreResponse)
    }

    class DeviceModifyResponse(coreResponse: Response): AuthV4Response(coreResponse)
}
