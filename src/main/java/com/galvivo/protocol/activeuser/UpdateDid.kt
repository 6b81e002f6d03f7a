package com.galvivo.protocol.activeuser

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Registers the device: the server keeps the did sent, or issues a new one when none is sent, and answers it.
 */
class UpdateDid : ActiveUser() {
    lateinit var response: UpdateDidResponse
        private set

    class UpdateDidResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        var did: String = ""

        init {
            did = contentJSONObject.optString("did")
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getUpdateDid()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UpdateDidResponse(coreResponse)
    }
}
