package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class VideoClose : PromotionV2() {
    lateinit var response: VideoCloseResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.videoClose
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VideoCloseResponse(coreResponse)
    }

    class VideoCloseResponse(coreResponse: Response) : PromotionV2Response(coreResponse)
}
