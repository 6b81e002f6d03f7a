/*
 * Builds an AuthV4 request that sends device, phone and signature fields to the device set-user
 * endpoint, then parses the reply. The init block lists the body keys. toCoreRequest points the
 * shared coreRequest at this endpoint. toResponse runs the base handling, then wraps the reply in
 * DeviceSetUserResponse, which reads seq and device_key from the content's data object.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class DeviceSetUser : AuthV4() {

    /**
     * Assigned only in toResponse, so reading it before a reply is handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: DeviceSetUserResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_phone_number)
        jsonBody.put(HiveKeys.KEY_phone_code)
        jsonBody.put(HiveKeys.KEY_signature)
        jsonBody.put(HiveKeys.KEY_device_key)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_device_name)
        jsonBody.put(HiveKeys.KEY_did)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceSetUser
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceSetUserResponse(coreResponse)
    }

    class DeviceSetUserResponse(coreResponse: Response) : AuthV4Response(coreResponse) {

        var seq: String = ""
        var deviceKey: String = ""
        var data: JSONObject? = null

        init {
            // If the call failed or content has no data object, the fields keep their defaults:
            // empty strings and a null data.
            if (this.isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                    seq = data?.optString("seq") ?: ""
                    deviceKey = data?.optString("device_key") ?: ""

                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }

    }
}
