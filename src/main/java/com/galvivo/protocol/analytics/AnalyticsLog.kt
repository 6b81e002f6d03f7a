package com.galvivo.protocol.analytics

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.provision.Provision

/**
 * Sends one batch of analytics logs: the common fields (app, device, SDK) as parameters and the
 * logs themselves as the logBody array. Success means result_code 0, that is, the server kept the
 * batch.
 */
class AnalyticsLog : ProtocolRequest() {
    init {
        // Network responses are logged as analytics logs; reporting this call too would feed
        // itself forever.
        coreRequest.sendObserver = false
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Analytics.log
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        response = AnalyticsLogResponse(coreResponse)
    }

    lateinit var response: AnalyticsLogResponse
        private set

    class AnalyticsLogResponse(coreResponse: Response) : Provision.ProvisionResponse(coreResponse)
}
