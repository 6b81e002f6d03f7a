package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class UaUser : PromotionV2() {
    lateinit var response: UaUserResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.uaUser
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UaUserResponse(coreResponse)
    }

    class UaUserResponse(coreResponse: Response) : PromotionV2Response(coreResponse)
}
