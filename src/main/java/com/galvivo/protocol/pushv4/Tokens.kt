package com.galvivo.protocol.pushv4

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Registers the device token of one market with the player's identifier and push agreement.
 */
class Tokens : PushV4() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.tokens
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PushV4Response(coreResponse)
    }

    lateinit var response: PushV4Response
        private set
}
