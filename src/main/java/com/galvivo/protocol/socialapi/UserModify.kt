/*
 * Sends a request to the userModify endpoint and wraps the reply in DeviceUsePgsResponse, which
 * adds nothing beyond the base SocialApiResponse handling.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class UserModify : SocialApi() {

    class DeviceUsePgsResponse(coreResponse: Response) :
        SocialApiResponse(coreResponse) {
    }

    lateinit var response: DeviceUsePgsResponse
        private set

    override fun toCoreRequest(): Request {
        // Set before the super call so the request it builds targets this endpoint.
        coreRequest.url = UrlManager.SocialApi.userModify
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceUsePgsResponse(coreResponse)
    }

    init {
        jsonBody.put(HiveKeys.KEY_comment)
    }
}
