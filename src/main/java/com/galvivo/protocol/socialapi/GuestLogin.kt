package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

/** Signs guest_uid in with its guest_key; data holds the guest session. */
class GuestLogin : SocialApi() {
    lateinit var response: GuestLoginResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestLogin
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestLoginResponse(coreResponse)
    }

    class GuestLoginResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        /** The answer's "data" object (empty when there is none). */
        val jsonResponseData: JSONObject = contentJSONObject.optJSONObject("data") ?: JSONObject()
    }
}
