/*
 * Requests the more-games endpoint and reads a link and dialog labels from a successful reply;
 * missing labels fall back to fixed text.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class MoreGames : PromotionV2() {
    lateinit var response: MoreGamesResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.moreGames
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MoreGamesResponse(coreResponse)
    }

    class MoreGamesResponse(coreResponse: Response) : PromotionV2Response(coreResponse){
        /**
         * These keys are declared above init because property initializers and init blocks run in
         * declaration order; if they were moved below, they would still be null when init reads
         * them.
         */
        val keyMore = "more"
        val keyClose = "close"
        val keyCancel = "cancel"

        var url: String = ""
        var labelMsg: String = ""
        var labelMore: String = ""
        var labelClose: String = ""
        var labelCancel: String = ""

        init {
            if(isSuccess){
                try {
                    // A missing "url" yields optString's empty default.
                    url = contentJSONObject.optString("url")
                    // Without a "label" object all four labels stay empty. With one, each missing
                    // entry falls back: a label object lacking "close" gives labelClose = "close",
                    // and one lacking "msg" gives "Exit?".
                    contentJSONObject.optJSONObject("label")?.let {
                        labelMsg = it.optString("msg", "Exit?")
                        labelMore = it.optString(keyMore, keyMore)
                        labelClose = it.optString(keyClose, keyClose)
                        labelCancel = it.optString(keyCancel, keyCancel)
                    }
                } catch (e: Exception){
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}
