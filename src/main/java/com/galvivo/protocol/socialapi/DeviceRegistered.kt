package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/** Whether this device (did) is registered with an account. */
class DeviceRegistered : SocialApi() {
    lateinit var response: DeviceRegisteredResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.deviceRegistered
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceRegisteredResponse(coreResponse)
    }

    class DeviceRegisteredResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}
