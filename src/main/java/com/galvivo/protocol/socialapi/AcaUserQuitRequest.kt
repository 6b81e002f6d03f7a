package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/** Asks the server to delete the signed-in user. */
class AcaUserQuitRequest : SocialApi() {
    lateinit var response: AcaUserQuitRequestResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaUserQuitRequest
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaUserQuitRequestResponse(coreResponse)
    }

    class AcaUserQuitRequestResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}
