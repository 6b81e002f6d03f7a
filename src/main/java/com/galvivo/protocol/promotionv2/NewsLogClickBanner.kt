/*
 * Logs a banner click to the news endpoint and reads the click tail and id from a successful
 * reply; both fields are required.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class NewsLogClickBanner : PromotionV2() {
    lateinit var response: NewsLogClickBannerResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.newsLogClickBanner
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = NewsLogClickBannerResponse(coreResponse)
    }

    class NewsLogClickBannerResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        var tail: String = ""
        var id: Int = 0

        init {
            if(isSuccess){
                try {
                    // getString and getInt throw on a missing key. tail is set first, so a reply
                    // with "click_tail" but no "click_id" keeps that tail while id stays 0 and
                    // resultCode becomes -1.
                    tail = contentJSONObject.getString("click_tail")
                    id = contentJSONObject.getInt("click_id")
                } catch (e: Exception){
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}
