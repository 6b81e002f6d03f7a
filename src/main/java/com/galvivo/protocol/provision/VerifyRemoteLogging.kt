package com.galvivo.protocol.provision

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Asks whether a remote-logging token (from a hive://.../debug/remoteloging link) is valid for
 * this app and device, and for how many more minutes the logging session may run.
 */
class VerifyRemoteLogging : Provision() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.verifyRemoteLogging
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VerifyRemoteLoggingResponse(coreResponse)
    }

    lateinit var response: VerifyRemoteLoggingResponse
        private set

    /**
     * data.verify ("Y" when the token holds) and data.remain_minutes; a failed call verifies
     * nothing and leaves 0 minutes.
     */
    class VerifyRemoteLoggingResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var verify: Boolean = false
            private set
        var remainMinutes: Int = 0
            private set

        init {
            contentJSONObject.optJSONObject("data")?.let { data ->
                verify = isSuccess && convertProvisionFlagResponse(data.optString("verify"))
                remainMinutes = data.optInt("remain_minutes", 0)
            }
        }
    }
}
