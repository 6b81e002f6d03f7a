/*
 * Sends an increase-count request whose body carries four keyed entries added at construction; the
 * reply holds only the base result code and message.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class IncreaseCount : PromotionV2() {
    lateinit var response: IncreaseCountResponse
        private set

    /**
     * These run at construction, so the entries are in jsonBody before PromotionV2.toCoreRequest
     * serializes it; what put stores for each key is decided by put itself.
     */
    init {
        put(jsonBody, HiveKeys.KEY_api_name)
        put(jsonBody, HiveKeys.KEY_app_id)
        put(jsonBody, HiveKeys.KEY_vid)
        put(jsonBody, HiveKeys.KEY_did)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.increaseCount
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IncreaseCountResponse(coreResponse)
    }

    class IncreaseCountResponse(coreResponse: Response): PromotionV2Response(coreResponse)
}
