/*
 * Builds the coupon consumption request on the shared user-engagement JSON pipeline and, once a
 * reply arrives, wraps it in a response whose result code decides success.
 */
package com.galvivo.protocol.userengagement

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class ConsumeCoupon : UserEngagement() {
    lateinit var response: ConsumeCouponResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.UserEngagement.consumeCoupon
        coreRequest.contentType = Request.ContentType.JSON
        return super.toCoreRequest()
    }
    override  fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Set only here, so reading response before toResponse has run throws.
        response = ConsumeCouponResponse(coreResponse)
    }

    class ConsumeCouponResponse(coreResponse: Response) : UserEngagementResponse(coreResponse)
}
