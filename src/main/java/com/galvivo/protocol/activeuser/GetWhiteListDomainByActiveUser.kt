package com.galvivo.protocol.activeuser

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Asks for the domains the SDK's web views may open; the flow only waits for the answer.
 */
class GetWhiteListDomainByActiveUser : ActiveUser() {
    lateinit var response: GetWhiteListDomainByActiveUserResponse
        private set

    class GetWhiteListDomainByActiveUserResponse(coreResponse: Response) : ActiveUserResponse(coreResponse)

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getGetWhiteListDomain()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetWhiteListDomainByActiveUserResponse(coreResponse)
    }
}
