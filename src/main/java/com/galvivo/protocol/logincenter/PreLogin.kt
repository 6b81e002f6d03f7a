package com.galvivo.protocol.logincenter

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Asks which account signed in last on this did; blank vid, platform or uid mean a guest.
 */
class PreLogin : LoginCenter() {
    lateinit var response: PreLoginResponse
        private set

    class PreLoginResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        var vid: String = ""
        var uid: String = ""
        var platform: String = ""

        init {
            vid = contentJSONObject.optString("vid")
            uid = contentJSONObject.optString("uid")
            platform = contentJSONObject.optString("platform")
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.preLogin
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        response = PreLoginResponse(coreResponse)
    }
}
