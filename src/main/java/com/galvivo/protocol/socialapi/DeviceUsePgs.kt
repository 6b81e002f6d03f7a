package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/** Whether this device signs in with Play Games, and how often a failed Play Games sign-in is retried. */
class DeviceUsePgs : SocialApi() {
    lateinit var response: DeviceUsePgsResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.devicePgs
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceUsePgsResponse(coreResponse)
    }

    class DeviceUsePgsResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var usePgs = false
        var maxRetryPgs = 0

        init {
            if (isSuccess) {
                usePgs = contentJSONObject.optBoolean("use_pgs")
                maxRetryPgs = contentJSONObject.optInt("max_retry_pgs")
            }
        }
    }
}
