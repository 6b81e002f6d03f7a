package com.galvivo.protocol.pushv4

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Reports that a push was opened; the params are the push's "open" entries.
 */
class Opens : PushV4() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.opens
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PushV4Response(coreResponse)
    }

    lateinit var response: PushV4Response
        private set
}
