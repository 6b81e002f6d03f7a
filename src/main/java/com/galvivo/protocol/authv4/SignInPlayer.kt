/*
 * Builds the player sign-in call, adding KEY_player_id to the plain sign-in keys. On a successful
 * reply SignInPlayerResponse keeps data as an array and reads the policy's age_gate_u13 flag, then
 * copies that flag to the shared Configuration.ageGateU13. toResponse runs the base handling
 * before building the response.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class SignInPlayer : AuthV4() {
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_sdk_version)
        put(jsonBody, HiveKeys.KEY_os_version)
        put(jsonBody, HiveKeys.KEY_os_api_level)
        put(jsonBody, HiveKeys.KEY_os)
        put(jsonBody, HiveKeys.KEY_device_model)
        put(jsonBody, HiveKeys.KEY_country)
        put(jsonBody, HiveKeys.KEY_game_language)
        put(jsonBody, HiveKeys.KEY_agreement)
        put(jsonBody, HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        // The endpoint goes on coreRequest before the super call so the base request uses it.
        coreRequest.url = UrlManager.AuthV4.signInPlayer
        return super.toCoreRequest()
    }

    lateinit var response: SignInPlayerResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignInPlayerResponse(coreResponse)
    }

    class SignInPlayerResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var ageGateU13 = false

        /**
         * Unlike the other sign-in replies, data is read as an array; a data value that is an
         * object, or one that is missing, yields null here.
         */
        var data: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONArray("data")
                    val policy = contentJSONObject.optJSONObject("policy")
                    // Defaults to false, so a reply with no policy or no age_gate_u13 key gives
                    // false.
                    ageGateU13 = false
                    if (policy != null) {
                        ageGateU13 = policy.optBoolean("age_gate_u13", false)
                    }
                    // Each successful reply overwrites the shared flag, even when it resets a
                    // previous true to false.
                    Configuration.ageGateU13 = ageGateU13
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
