package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class UaSenderInfo : PromotionV2() {
    lateinit var response: UaSenderInfoResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.uaSenderInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UaSenderInfoResponse(coreResponse)
    }

    class UaSenderInfoResponse(coreResponse: Response) : PromotionV2Response(coreResponse)
}
