/*
 * Logs a banner opening to the news endpoint. The request adds nothing beyond PromotionV2's user
 * object, and the reply carries only the base result code and message, readable after toResponse.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class NewsLogOpenBanner : PromotionV2() {
    lateinit var response: NewsLogOpenBannerResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.newsLogOpenBanner
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = NewsLogOpenBannerResponse(coreResponse)
    }

    class NewsLogOpenBannerResponse(coreResponse: Response) : PromotionV2Response(coreResponse)
}
