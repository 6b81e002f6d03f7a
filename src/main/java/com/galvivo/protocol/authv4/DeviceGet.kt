/*
 * Fetches a player's device record and its phone details. The request carries only appid, player
 * id and did and goes to the deviceGet URL. DeviceGetResponse then copies the player id, phone
 * code, phone number and device array out of the data object.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class DeviceGet: AuthV4() {
    lateinit var response: DeviceGetResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_did)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceGet
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = DeviceGetResponse(coreResponse)
    }

    class DeviceGetResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        var phoneCode: String = ""
        var phoneNumber: String = ""
        /**
         * Holds 0 when the request failed or the reply lacks player_id, since optLong defaults to
         * 0.
         */
        var playerId: Long = 0
        /**
         * Stays null unless data holds a JSON array under device.
         */
        var device: JSONArray? = null
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                    data?.apply {
                        playerId = optLong("player_id")
                        phoneCode = optString("phone_code")
                        phoneNumber = optString("phone_number")
                        device = optJSONArray("device")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // Parse exceptions are logged as warnings and reported through code -1 instead
                    // of being thrown.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
