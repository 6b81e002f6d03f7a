/*
 * Reports a purchase to the IAP v4 purchase URL and reads back a payload string. The init adds the
 * receipt, price, currency, request type, request time and purchase vid keys to the JSON body.
 * toCoreRequest sets the URL before the parent builds the request, and toResponse stores a
 * PurchaseResponse after the parent has handled the reply.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Purchase : IapV4() {
    init {
        jsonBody.put(HiveKeys.KEY_hiveiap_receipt)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_request_type)
        jsonBody.put(HiveKeys.KEY_request_time_ms)
        jsonBody.put(HiveKeys.KEY_purchase_vid)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.purchase
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PurchaseResponse(coreResponse)
    }

    lateinit var response: PurchaseResponse
        private set

    class PurchaseResponse(coreResponse: Response) : IapV4.IapV4Response(coreResponse) {
        /**
         * Stays empty when the response is not successful, and optString also gives an empty
         * string if iap_payload is absent.
         */
        var iapPayload: String = ""

        init {
            if (isSuccess()) {
                runCatching {
                    iapPayload = contentJSONObject.optString("iap_payload")
                }.onFailure {
                    Logger.protocolLog("$it", Logger.LogType.Warning)
                    // Overwrites the result with -1 and keeps the exception text as the message.
                    iapV4Result = -1
                    iapV4ResultMsg = "[Exception] $it"
                }
            }
        }
    }
}
