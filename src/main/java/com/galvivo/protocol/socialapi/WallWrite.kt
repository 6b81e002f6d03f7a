/*
 * Posts to the wallWrite endpoint and keeps the reply as WallWriteResponse, which parses nothing
 * beyond the base response. This class adds no body fields of its own.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class WallWrite : SocialApi() {

    class WallWriteResponse(coreResponse: Response) : SocialApiResponse(coreResponse)

    lateinit var response: WallWriteResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.wallWrite
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = WallWriteResponse(coreResponse)
    }
}
