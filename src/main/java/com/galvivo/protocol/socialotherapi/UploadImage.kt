/*
 * Uploads an image to its SocialOtherApi endpoint, with the body built by the parent from
 * requestType, and exposes the reply's error code and message through response.
 */
package com.galvivo.protocol.socialotherapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class UploadImage : SocialOtherApi() {

    lateinit var response: UploadImagedResponse
        private set

    override fun toCoreRequest(): Request  {
        coreRequest.url = UrlManager.SocialOtherApi.uploadImage
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // This has to follow super.toResponse, and response stays uninitialized until it runs.
        this.response = UploadImagedResponse(coreResponse)
    }

    class UploadImagedResponse : SocialOtherApi.SocialOtherApiResponse {
        constructor(coreResponse: Response) : super(coreResponse) {
        }
    }
}
