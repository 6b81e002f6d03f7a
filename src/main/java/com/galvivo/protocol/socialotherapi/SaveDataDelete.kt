/*
 * Requests deletion of save data from its SocialOtherApi endpoint. It reuses the parent's body
 * encoding, and toResponse stores the parsed error code and message in response.
 */
package com.galvivo.protocol.socialotherapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class SaveDataDelete : SocialOtherApi() {

    lateinit var response: SaveDataDeleteResponse
        private set

    override fun toCoreRequest(): Request  {
        coreRequest.url = UrlManager.SocialOtherApi.saveDataDelete
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Because response is lateinit, reading it before toResponse runs throws.
        this.response = SaveDataDeleteResponse(coreResponse)
    }

    class SaveDataDeleteResponse : SocialOtherApi.SocialOtherApiResponse {
        constructor(coreResponse: Response) : super(coreResponse) {
        }
    }
}
