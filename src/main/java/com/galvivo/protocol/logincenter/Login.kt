package com.galvivo.protocol.logincenter

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Signs in the account of the social uid and token. A blank accountSessionkey on success means the
 * account conflicts with the current guest; url then points at the account selection.
 */
class Login : LoginCenter() {
    lateinit var response: LoginResponse
        private set

    class LoginResponse(coreResponse: Response) : BlockableResponse(coreResponse) {
        var accountVid: String = ""
        var accountSessionkey: String = ""
        var url: String = ""

        init {
            accountVid = contentJSONObject.optString("vid")
            accountSessionkey = contentJSONObject.optString("sessionkey")
            url = contentJSONObject.optString("url")
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.login
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        response = LoginResponse(coreResponse)
    }
}
