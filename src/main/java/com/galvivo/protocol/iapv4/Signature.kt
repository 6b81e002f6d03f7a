/*
 * Requests a signature from the IAP v4 signature URL without adding body keys of its own.
 * toResponse wraps the reply in a SignatureResponse, which adds no fields.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class Signature : IapV4() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.signature
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignatureResponse(coreResponse)
    }

    lateinit var response: SignatureResponse
        private set

    class SignatureResponse(coreResponse: Response) : IapV4.IapV4Response(coreResponse) {

    }
}
