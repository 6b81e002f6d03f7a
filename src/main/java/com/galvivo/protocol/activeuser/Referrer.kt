package com.galvivo.protocol.activeuser

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Sends the install referrer once per install; the answer tells whether this install is new and
 * whether it had been reported before.
 */
class Referrer : ActiveUser() {
    lateinit var response: ReferrerResponse
        private set

    class ReferrerResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        var isNewInstall = false
        var isSentInstall = false

        init {
            isNewInstall = contentJSONObject.optBoolean("is_new_install")
            isSentInstall = contentJSONObject.optBoolean("is_sent_install")
        }

        override fun toString(): String = contentString
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getReferrer()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ReferrerResponse(coreResponse)
    }

    companion object {
        /**
         * Turns a listener of the answer's parts (success, new install, install already sent, the
         * server's answer time in ms, the error text, the answer) into a callback of the call.
         */
        operator fun invoke(
            listener: (Boolean, Boolean, Boolean, Long, String, ReferrerResponse) -> Unit
        ): (Referrer) -> Unit = { referrer ->
            val res = referrer.response
            listener(res.isSuccess, res.isNewInstall, res.isSentInstall, res.responseLatency, res.error, res)
        }
    }
}
