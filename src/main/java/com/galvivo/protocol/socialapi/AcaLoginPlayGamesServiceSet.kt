package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/** Stores the Play Games player id of the account (the caller's JSON is the body). */
class AcaLoginPlayGamesServiceSet : SocialApi() {
    lateinit var response: AcaLoginPlayGamesServiceSetResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaLoginPlayGamesServiceSet
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaLoginPlayGamesServiceSetResponse(coreResponse)
    }

    class AcaLoginPlayGamesServiceSetResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}
