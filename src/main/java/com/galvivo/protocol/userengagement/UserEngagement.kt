/*
 * Base for user-engagement calls: toCoreRequest fills jsonBody through putCI, serializes it as
 * UTF-8 into the core request body, then defers to ProtocolRequest, while subclasses set the URL
 * before calling it and build their own response objects in toResponse.
 */
package com.galvivo.protocol.userengagement

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

internal open class UserEngagement : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        putCI(jsonBody)
        coreRequest.body =
            jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    open class UserEngagementResponse(coreResponse: Response): ProtocolResponse(coreResponse) {
        var code: Int = 501
        var msg: String = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    // Only a transport success is parsed; otherwise code keeps 501, so isSuccess
                    // is false. A missing code key makes getInt throw, which the catch turns into
                    // 501 with the exception text.
                    code = contentJSONObject.getInt("code")
                    msg = contentJSONObject.optString("msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                code = 501
                msg = "[Exception] $e"
            }
        }

        override val isSuccess: Boolean
            get() = code == 100
    }
}
