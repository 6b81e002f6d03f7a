package com.galvivo.protocol.promotionv2

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class Review : PromotionV2() {
    lateinit var response: ReviewResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.review
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ReviewResponse(coreResponse)
    }

    /**
     * "review" holds the review prompt the server chose (type "native", "custom" or "web" and its
     * texts and images); null when the server has none for this user.
     */
    class ReviewResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        var reviewJsonObject: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    reviewJsonObject = contentJSONObject.optJSONObject("review")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}
