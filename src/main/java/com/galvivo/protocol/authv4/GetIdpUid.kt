/*
 * Sends device, locale, player and IdP identity keys to the get-IdP-UID endpoint and keeps the
 * reply's data array. The body uses the same key set as Disconnect. toCoreRequest sets the
 * endpoint, and toResponse runs the base handling before building GetIdpUidResponse.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class GetIdpUid : AuthV4() {

    lateinit var response: GetIdpUidResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_idp_user_id)
        jsonBody.put(HiveKeys.KEY_idp_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.getIdpUid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetIdpUidResponse(coreResponse)
    }

    class GetIdpUidResponse(coreResponse: Response) : AuthV4Response(coreResponse) {

        /**
         * Stays null when the call failed, when content has no data key, or when data is not an
         * array, because optJSONArray returns null in those cases.
         */
        var data: JSONArray? = null

        init {
            if (this.isSuccess) {
                try {
                    data = contentJSONObject.optJSONArray("data")

                } catch (e: Exception) {
                    // An exception while reading content is logged as a warning, and the result
                    // becomes code -1 with the exception text.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
