package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class VideoEnd : PromotionV2() {
    lateinit var response: VideoEndResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.videoEnd
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VideoEndResponse(coreResponse)
    }

    class VideoEndResponse(coreResponse: Response) : PromotionV2Response(coreResponse)
}
