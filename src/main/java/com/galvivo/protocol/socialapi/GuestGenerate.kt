package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

/** Makes a guest account from the key that GuestKey gave (guest_key). */
class GuestGenerate : SocialApi() {
    lateinit var response: GuestGenerateResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestGenerate
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestGenerateResponse(coreResponse)
    }

    class GuestGenerateResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        /** The answer's "data" object (empty when there is none). */
        val jsonResponseData: JSONObject = contentJSONObject.optJSONObject("data") ?: JSONObject()
    }
}
