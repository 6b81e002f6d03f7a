/*
 * Sends save data to its SocialOtherApi endpoint, with the body built by the parent from jsonBody
 * or encrypted with publicKey. The reply's error fields are exposed through response.
 */
package com.galvivo.protocol.socialotherapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class SaveDataUpload : SocialOtherApi() {

    lateinit var response: SaveDataUploadResponse
        private set

    override fun toCoreRequest(): Request  {
        coreRequest.url = UrlManager.SocialOtherApi.saveDataUpload
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // The wrapper adds no fields of its own, so callers check response.isSuccess and errorMsg.
        this.response = SaveDataUploadResponse(coreResponse)
    }

    class SaveDataUploadResponse : SocialOtherApi.SocialOtherApiResponse {
        constructor(coreResponse: Response) : super(coreResponse) {
        }
    }
}
