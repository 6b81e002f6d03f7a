package com.galvivo.protocol.authv4

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * Base for AuthV4 calls: subclasses put their keys and set the URL, this sends the JSON body.
 * The player token goes in the Authorization header, set by the caller.
 */
open class AuthV4 : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    /**
     * Reads result_code and result_msg; success means result_code 0, not only a reply.
     */
    open class AuthV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var resultCode: Int = -1
        var resultMsg: String = ""

        override val isSuccess: Boolean
            get() = resultCode == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
