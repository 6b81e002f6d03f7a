/*
 * Requests the banner endpoint and reads the banner count and banner list from a successful reply.
 * toResponse must run before response is read.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class Banner : PromotionV2() {
    lateinit var response: BannerResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.banner
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = BannerResponse(coreResponse)
    }

    class BannerResponse(coreResponse: Response) : PromotionV2Response(coreResponse){
        var count: Int = -1     // 배너 아이템 개수
        var bannerJsonArray: JSONArray? = null  // 배너 정보

        init {
            if(isSuccess){
                try {
                    // optInt gives 0 when "count" is missing or not numeric, so -1 remains only
                    // when the reply was not successful; a successful reply without a count gives
                    // count 0.
                    count = contentJSONObject.optInt("count")
                    bannerJsonArray = contentJSONObject.optJSONArray("banner")
                } catch (e: Exception){
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}
