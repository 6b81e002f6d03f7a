package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/** Turns sign-in with Play Games on or off for the account (the caller's JSON is the body). */
class AcaLoginPlayGamesService : SocialApi() {
    lateinit var response: AcaLoginPlayGamesServiceResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaLoginPlayGamesService
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaLoginPlayGamesServiceResponse(coreResponse)
    }

    class AcaLoginPlayGamesServiceResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}
