/*
 * Requests the promotion init endpoint with the deeplink entry and parses display settings and
 * lists from a successful reply. count is required: when it is missing the whole parse fails and
 * the reply is treated as unsuccessful.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class Init : PromotionV2() {
    lateinit var response: InitResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_deeplink)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.init
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = InitResponse(coreResponse)
    }

    class InitResponse(coreResponse: Response) : PromotionV2Response(coreResponse){
        var count: Int = -1
        /**
         * This stays true only when the reply is unsuccessful, because optBoolean turns a missing
         * "use_cutout" into false.
         */
        var useCutout: Boolean = true
        var dontShowAgainPeriod: Int = -1
        var webViewInfoJsonArray: JSONArray? = null
        var imageList: JSONArray? = null
        var activateCrossPidList: JSONArray? = null

        init {
            if(isSuccess){
                try {
                    // getInt throws when "count" is missing or not a number; it runs first, so no
                    // field below is set and resultCode becomes -1.
                    count = contentJSONObject.getInt("count")
                    useCutout = contentJSONObject.optBoolean("use_cutout")
                    webViewInfoJsonArray = contentJSONObject.optJSONArray("webview")
                    imageList = contentJSONObject.optJSONArray("image_list")
                    activateCrossPidList = contentJSONObject.optJSONArray("activate_cross_pid_list")
                    // Unlike count, a missing period keeps the -1 default because -1 is passed
                    // explicitly.
                    dontShowAgainPeriod = contentJSONObject.optInt("dont_show_again_period", -1)
                } catch (e: Exception){
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}
