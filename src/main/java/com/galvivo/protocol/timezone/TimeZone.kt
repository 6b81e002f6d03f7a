/*
 * Base for time-zone requests: it serializes jsonBody as the body and leaves the URL to
 * subclasses. ProvisionResponse turns the reply's result_code and result_message into a success
 * flag that subclasses check before reading more fields.
 */
package com.galvivo.protocol.timezone

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class TimeZone : ProtocolRequest() {

    override fun toCoreRequest(): Request  {
        // Unlike SocialOtherApi, this sets no content type, Accept header or extra fields. The
        // body is only the JSON text of jsonBody.
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }

    open class ProvisionResponse : ProtocolResponse {

        /**
         * Stays -1 on transport failure, so isSuccess is false unless the server returned 0.
         */
        var resultCode: Int = -1

        var resultMessge: String = ""

        override val isSuccess: Boolean
            get() = (this.resultCode == 0)

        constructor(coreResponse: Response) : super(coreResponse) {
            if (coreResponse.isSuccess) {
                try {
                    // A missing or non-numeric result_code throws here, which the catch turns into
                    // -1. A missing result_message just gives an empty string.
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMessge = contentJSONObject.optString("result_message")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    this.resultCode = -1
                    this.resultMessge = "[Exception] $e"
                }
            }
        }
    }
}
