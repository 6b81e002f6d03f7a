/*
 * Builds the IdP sign-in call, whose jsonBody keys add KEY_idp_appid, KEY_idp_user_id, KEY_idp_id,
 * KEY_idp_token and KEY_is_email to the plain sign-in set. On a successful reply SignInIdpResponse
 * keeps the data object, the list array inside it and the policy's age_gate_u13 flag, and copies
 * that flag to the shared Configuration.ageGateU13. toCoreRequest sets the endpoint before
 * delegating, and toResponse runs the base handling before building the response.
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
import org.json.JSONObject

class SignInIdp : AuthV4() {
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
        put(jsonBody, HiveKeys.KEY_idp_appid)
        put(jsonBody, HiveKeys.KEY_idp_user_id)
        put(jsonBody, HiveKeys.KEY_idp_id)
        put(jsonBody, HiveKeys.KEY_idp_token)
        put(jsonBody, HiveKeys.KEY_is_email)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.signInIdp
        return super.toCoreRequest()
    }

    lateinit var response: SignInIdpResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignInIdpResponse(coreResponse)
    }

    class SignInIdpResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var ageGateU13 = false

        /**
         * Null when data is missing, or when its list key is absent or is not an array.
         */
        var list: JSONArray? = null

        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    val dataObject = contentJSONObject.optJSONObject("data")
                    if (dataObject != null) {
                        list = dataObject.optJSONArray("list")
                    }
                    // Stored even when it has no list, so callers may see data set while list is
                    // null.
                    data = dataObject
                    val policy = contentJSONObject.optJSONObject("policy")
                    ageGateU13 = false
                    if (policy != null) {
                        ageGateU13 = policy.optBoolean("age_gate_u13", false)
                    }
                    // Written on every successful reply, so a reply without a policy clears a true
                    // flag left by an earlier sign-in back to false.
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
