package com.galvivo.protocol.activeuser

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Sends the stored session records of the did.
 */
class SessionLog : ActiveUser() {
    lateinit var response: SessionLogResponse
        private set

    class SessionLogResponse(coreResponse: Response) : ActiveUserResponse(coreResponse)

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getSessionLog()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SessionLogResponse(coreResponse)
    }
}
