/*
 * Requests the badge endpoint and keeps the "badge" array from a successful reply. The URL is set
 * before the base toCoreRequest serializes the body. toResponse must run before response is read,
 * because the lateinit property is unset until then.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class Badge : PromotionV2() {
    lateinit var response: BadgeResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.badge
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BadgeResponse(coreResponse)
    }

    class BadgeResponse(coreResponse: Response) : PromotionV2Response(coreResponse){
        var badgeJsonArray: JSONArray? = null

        init {
            if(isSuccess){
                try {
                    // optJSONArray gives null when "badge" is missing or is not an array, so a
                    // null value can also come from a successful reply.
                    badgeJsonArray = contentJSONObject.optJSONArray("badge")
                } catch (e: Exception){
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}
