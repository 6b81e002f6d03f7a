package com.galvivo.protocol.logincenter

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Signs the account out of the login center: the account session ends and the device goes back to its guest.
 */
class SignOut : LoginCenter() {
    lateinit var response: SignOutResponse
        private set

    class SignOutResponse(coreResponse: Response) : LoginCenterResponse(coreResponse)

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.signOut
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        response = SignOutResponse(coreResponse)
    }
}
