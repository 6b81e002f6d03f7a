package com.galvivo.protocol.logincenter

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Signs the device in as a guest: the server keeps the guest account of the did (or of the vid and
 * session key sent) and answers its vid and session key.
 */
class GuestLogin : LoginCenter() {
    lateinit var response: GuestLoginResponse
        private set

    class GuestLoginResponse(coreResponse: Response) : BlockableResponse(coreResponse) {
        var guestVid: String = ""
        var guestSessionkey: String = ""

        init {
            guestVid = contentJSONObject.optString("vid")
            guestSessionkey = contentJSONObject.optString("sessionkey")
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.guestLogin
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        response = GuestLoginResponse(coreResponse)
    }
}
