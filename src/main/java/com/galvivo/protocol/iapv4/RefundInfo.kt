/*
 * Requests refund information from the IAP v4 refundInfo URL, sending the app id, vid type, uid,
 * vid and both language keys. toCoreRequest sets the URL and then defers to the parent. toResponse
 * lets the parent handle the reply first, then parses it into a RefundInfoResponse that holds
 * guide text, a customer site link and the refund list.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class RefundInfo : IapV4() {
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_vid_type)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_language)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.refundInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = RefundInfoResponse(coreResponse)
    }

    lateinit var response: RefundInfoResponse
        private set

    class RefundInfoResponse(coreResponse: Response) : IapV4.IapV4Response(coreResponse) {
        var guideTitle: String = ""
        var guideContent: String = ""
        /**
         * Taken from the mobile field of the customer_site object, and empty when that object is
         * missing.
         */
        var customerSite: String = ""
        /**
         * Null when the reply is not successful or has no refund_list array.
         */
        var refundList: JSONArray? = null

        init {
            if (isSuccess()) {
                runCatching {
                    guideTitle = contentJSONObject.optString("guide_title")
                    guideContent = contentJSONObject.optString("guide_content")
                    customerSite = contentJSONObject.optJSONObject("customer_site")?.optString("mobile") ?: ""
                    refundList = contentJSONObject.optJSONArray("refund_list")
                }.onFailure {
                    Logger.protocolLog("$it", Logger.LogType.Warning)
                    // A parse failure turns the parsed reply into a failure with result -1, even
                    // though the transport succeeded.
                    iapV4Result = -1
                    iapV4ResultMsg = "[Exception] $it"
                }
            }
        }
    }
}
