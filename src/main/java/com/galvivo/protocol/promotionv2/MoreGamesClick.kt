/*
 * Reports a click in the more-games dialog, sending the button-type entry added at construction;
 * the reply holds only the base result.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class MoreGamesClick : PromotionV2() {
    lateinit var response: MoreGamesClickResponse
        private set

    init {
        // This runs at construction, before PromotionV2.toCoreRequest serializes jsonBody.
        put(jsonBody, HiveKeys.KEY_type_button)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.moreGamesClick
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MoreGamesClickResponse(coreResponse)
    }

    class MoreGamesClickResponse(coreResponse: Response) : PromotionV2Response(coreResponse)

    /**
     * The callback is handed the whole request object, so a listener reaches the result through
     * its response property.
     */
    interface OnResponse {
        fun onResponse(moreGamesClick: MoreGamesClick)
    }
}
