package com.galvivo.protocol.activeuser

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * Base for active-user calls: subclasses put their keys and set the URL, this sends the JSON body.
 */
open class ActiveUser : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    /**
     * Reads errno and error; success means errno 0, not only a reply.
     */
    open class ActiveUserResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errno: Int = -1
        var error: String = ""

        override val isSuccess: Boolean
            get() = errno == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    errno = contentJSONObject.getInt("errno")
                    error = contentJSONObject.optString("error")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }
        }
    }
}
