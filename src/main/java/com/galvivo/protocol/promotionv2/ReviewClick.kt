package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class ReviewClick : PromotionV2() {
    lateinit var response: ReviewClickResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.reviewClick
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ReviewClickResponse(coreResponse)
    }

    class ReviewClickResponse(coreResponse: Response) : PromotionV2Response(coreResponse)
}
