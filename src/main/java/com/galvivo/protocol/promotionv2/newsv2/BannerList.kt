/*
 * Sends the banner-list request to the promotion endpoint and parses the reply into a banner
 * array, a count and result fields. toCoreRequest sets the URL and serializes jsonBody as the body
 * before delegating, and toResponse must run before response is read, because that lateinit field
 * is assigned only there.
 */
package com.galvivo.protocol.promotionv2.newsv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class BannerList : ProtocolRequest() {
    lateinit var response: BannerListResponse

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.bannerList
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BannerListResponse(coreResponse)
    }

    class BannerListResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var bannerList: JSONArray? = null
        var count: Int = -1
        var resultCode: Int = -1
        var resultMessage: String = ""

        /**
         * When the transport fails, every field keeps its -1 or empty default, so isSuccess is
         * false.
         */
        init {
            try {
                if (coreResponse.isSuccess) {
                    bannerList = contentJSONObject.getJSONArray("banner")
                    count = contentJSONObject.getInt("count")
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMessage = contentJSONObject.optString("result_message")
                }
            } catch (e: Exception) {
                com.galvivo.core.Logger.protocolLog(e.toString(), com.galvivo.core.Logger.LogType.Warning)
                bannerList = null
                count = -1
                resultCode = -1
                resultMessage = "[Exception] $e"
            }
        }

        /**
         * Ignores the base success flag and is true only when result_code is exactly 200.
         */
        override val isSuccess: Boolean
            get() = resultCode == 200
    }
}
