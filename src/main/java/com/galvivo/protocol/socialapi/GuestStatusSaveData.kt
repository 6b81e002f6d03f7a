package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/** Whether guest guest_uid has save data kept on the server. */
class GuestStatusSaveData : SocialApi() {
    lateinit var response: GuestStatusSaveDataResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestStatusSaveData
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestStatusSaveDataResponse(coreResponse)
    }

    class GuestStatusSaveDataResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}
