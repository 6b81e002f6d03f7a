package com.galvivo.protocol.activeuser

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Sends the agreement the user gave (the stored agreement scheme data) for the did and, once signed in, the vid.
 */
class Agreement : ActiveUser() {
    lateinit var response: AgreementResponse
        private set

    class AgreementResponse(coreResponse: Response) : ActiveUserResponse(coreResponse)

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getAgreement()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AgreementResponse(coreResponse)
    }
}
