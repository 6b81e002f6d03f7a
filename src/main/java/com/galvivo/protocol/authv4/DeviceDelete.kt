/*
 * Sends a request that names one device entry by seq, for a player, to the deviceDelete URL.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class DeviceDelete: AuthV4() {
    lateinit var response: DeviceDeleteResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_seq)
        jsonBody.put(HiveKeys.KEY_did)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceDelete
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = DeviceDeleteResponse(coreResponse)
    }

    /**
     * Adds nothing to AuthV4Response, so callers read only the base result fields such as
     * isSuccess and resultCode.
     */
    class DeviceDeleteResponse(coreResponse: Response): AuthV4Response(coreResponse)
}
