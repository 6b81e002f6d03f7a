package com.galvivo.protocol.logincenter

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Ends the session of the vid and session key sent; the answer carries nothing more.
 */
class Logout : LoginCenter() {
    lateinit var response: LogoutResponse
        private set

    class LogoutResponse(coreResponse: Response) : LoginCenterResponse(coreResponse)

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.logout
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        response = LogoutResponse(coreResponse)
    }
}
