/*
 * Builds the sign-in call and, from a successful reply, keeps the data object and the policy's
 * age_gate_u13 flag. toCoreRequest sets the sign-in URL before delegating, and toResponse runs the
 * base handling before building SignInResponse. That response's init also writes the flag into the
 * shared Configuration.ageGateU13, so each successful sign-in overwrites whatever an earlier call
 * left there.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class SignIn : AuthV4() {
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
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.signIn
        return super.toCoreRequest()
    }

    lateinit var response: SignInResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignInResponse(coreResponse)
    }

    class SignInResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var ageGateU13 = false

        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                    val policy = contentJSONObject.optJSONObject("policy")
                    // Reset before reading so a missing policy yields false: no policy object
                    // gives false, while a policy of {"age_gate_u13": true} gives true.
                    ageGateU13 = false
                    if (policy != null) {
                        ageGateU13 = policy.optBoolean("age_gate_u13", false)
                    }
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
