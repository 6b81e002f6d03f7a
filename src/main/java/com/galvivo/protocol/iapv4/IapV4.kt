package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * Base for IAP v4 calls. Its init puts the market, app, device and account keys; subclass inits
 * add their own and set the URL; toCoreRequest adds the common identifiers (language, country,
 * server...) and sends the JSON body.
 */
open class IapV4 : ProtocolRequest() {
    init {
        jsonBody.put(HiveKeys.KEY_market_id)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_os_version)
    }

    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    /**
     * Reads result and result_msg; success means result 0, not only a reply.
     */
    open class IapV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var iapV4Result: Int = -1
        var iapV4ResultMsg: String = ""

        override val isSuccess: Boolean
            get() = iapV4Result == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    iapV4Result = contentJSONObject.getInt("result")
                    iapV4ResultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                iapV4Result = -1
                iapV4ResultMsg = "[Exception] $e"
            }
        }
    }
}
