/*
 * Asks to add a device for a player and reads back its seq and device key. Keys are named in init
 * and toCoreRequest targets the deviceAdd URL. toResponse lets the base class handle the Response
 * before DeviceAddResponse parses that same Response.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class DeviceAdd: AuthV4() {
    lateinit var response: DeviceAddResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_signature)
        jsonBody.put(HiveKeys.KEY_device_key)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_device_name)
        jsonBody.put(HiveKeys.KEY_did)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceAdd
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // response is replaced on each call, so it holds the latest reply only.
        this.response = DeviceAddResponse(coreResponse)
    }

    class DeviceAddResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        var seq: String = ""
        var deviceKey: String = ""
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                    // With no data object both strings stay empty, and optString likewise gives an
                    // empty string for a missing key.
                    data?.apply {
                        seq = optString("seq")
                        deviceKey = optString("device_key")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // A parse failure turns a successful result into code -1, with the exception
                    // text in resultMsg.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
