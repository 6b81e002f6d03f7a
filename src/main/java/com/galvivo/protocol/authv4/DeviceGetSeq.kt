/*
 * Looks up the entry for a device key under a player and reads back its seq, os, model and name.
 * Fields are named in init and toCoreRequest sets the deviceGetSeq URL. toResponse parses the same
 * Response after the base class has handled it.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class DeviceGetSeq: AuthV4() {
    lateinit var response: DeviceGetSeqResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_device_key)
        jsonBody.put(HiveKeys.KEY_did)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceGetSeq
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = DeviceGetSeqResponse(coreResponse)
    }

    class DeviceGetSeqResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        /**
         * All four strings default to empty and stay empty when the request failed, data is
         * missing, or a key is absent.
         */
        var seq: String = ""
        var os: String = ""
        var deviceModel: String = ""
        var deviceName: String = ""
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                // Exceptions during parsing downgrade the result to code -1 rather than escaping
                // the constructor.
                try {
                    data = contentJSONObject.optJSONObject("data")
                    data?.apply {
                        seq = optString("seq")
                        os = optString("os")
                        deviceModel = optString("device_model")
                        deviceName = optString("device_name")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
