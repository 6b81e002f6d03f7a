/*
 * Verifies a repayment against the verifyRepayment URL. Because the parent init runs first, this
 * init adds the receipt, price, currency, request type, receipt level, request time and refund
 * index keys after the shared verification keys.
 */
package com.galvivo.protocol.iapv4verify

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class VerifyRepayment : IapV4Verify() {
    init {
        jsonBody.put(HiveKeys.KEY_hiveiap_receipt)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_request_type)
        jsonBody.put(HiveKeys.KEY_receipt_level)
        jsonBody.put(HiveKeys.KEY_request_time_ms)
        jsonBody.put(HiveKeys.KEY_refund_idx)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4Verify.verifyRepayment
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        // The parent toResponse is empty, so the whole outcome lives in VerifyRepaymentResponse,
        // whose isSuccess is true only for result code 0.
        super.toResponse(coreResponse)
        response = VerifyRepaymentResponse(coreResponse)
    }

    lateinit var response: VerifyRepaymentResponse
        private set

    class VerifyRepaymentResponse(coreResponse: Response) : IapV4Verify.IapV4VerifyResponse(coreResponse) {

    }
}
