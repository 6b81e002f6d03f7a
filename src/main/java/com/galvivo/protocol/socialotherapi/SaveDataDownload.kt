/*
 * Requests a save-data download from its SocialOtherApi endpoint. The parent chooses the body
 * encoding from requestType, and toResponse wraps the reply as response.
 */
package com.galvivo.protocol.socialotherapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class SaveDataDownload : SocialOtherApi() {

    lateinit var response: SaveDataDownloadResponse
        private set

    override fun toCoreRequest(): Request  {
        // The URL goes onto the shared coreRequest before the parent sets headers and body. This
        // URL is the only thing that sets this class apart from its sibling requests.
        coreRequest.url = UrlManager.SocialOtherApi.saveDataDownload
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = SaveDataDownloadResponse(coreResponse)
    }

    class SaveDataDownloadResponse : SocialOtherApi.SocialOtherApiResponse {
        constructor(coreResponse: Response) : super(coreResponse) {
        }
    }
}
