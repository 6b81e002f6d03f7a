/*
 * Requests the CPI endpoint with putCI applied to the top level of the body, in addition to the
 * user object that PromotionV2 fills.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.UrlManager

class Cpi : PromotionV2() {
    lateinit var response: CpiResponse
        private set

    override fun toCoreRequest(): Request {
        // This must run before super.toCoreRequest, which serializes jsonBody into the request
        // body.
        putCI(jsonBody)
        coreRequest.url = UrlManager.PromotionV2.cpi
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CpiResponse(coreResponse)
    }

    class CpiResponse(coreResponse: Response) : PromotionV2Response(coreResponse){
        /**
         * Success here means result code 0, not the 200 that the base response expects.
         */
        override val isSuccess: Boolean
            get() = resultCode == 0
    }
}
