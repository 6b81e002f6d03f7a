package com.galvivo.protocol.logincenter

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Moves the signed-in uid onto the vid the user selected (update_vid) and answers that account's
 * session.
 */
class Update : LoginCenter() {
    lateinit var response: UpdateResponse
        private set

    class UpdateResponse(coreResponse: Response) : BlockableResponse(coreResponse) {
        var accountVid: String = ""
        var accountSessionkey: String = ""

        init {
            accountVid = contentJSONObject.optString("vid")
            accountSessionkey = contentJSONObject.optString("sessionkey")
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.update
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        response = UpdateResponse(coreResponse)
    }
}
