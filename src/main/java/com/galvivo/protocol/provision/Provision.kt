package com.galvivo.protocol.provision

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * Base for provision calls: subclasses put their keys and set the URL, this sends the JSON body.
 */
open class Provision : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    /**
     * Reads result_code and result_msg; success means result_code 0, not only a reply.
     */
    open class ProvisionResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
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

        /**
         * The server writes on/off settings as "Y" or "N"; "true" and "1" are taken as on too.
         */
        protected fun convertProvisionFlagResponse(flag: String): Boolean =
            flag.equals("Y", true) || flag.equals("true", true) || flag == "1"
    }
}
