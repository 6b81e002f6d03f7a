package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

/** Asks for the key of guest guest_uid; an empty guest_uid asks for a new guest's key. */
class GuestKey : SocialApi() {
    lateinit var response: GuestKeyResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestKey
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestKeyResponse(coreResponse)
    }

    class GuestKeyResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        /** The answer's "data" object (empty when there is none). */
        val jsonResponseData: JSONObject = contentJSONObject.optJSONObject("data") ?: JSONObject()
    }
}
