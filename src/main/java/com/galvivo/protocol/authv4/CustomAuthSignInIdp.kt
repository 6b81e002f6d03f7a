/*
 * Builds a custom-auth sign-in request and parses its reply. The init block names the body fields,
 * toCoreRequest points the shared coreRequest at the customAuthSignInIdp URL before the base class
 * finishes it, and toResponse runs the base handling first. It then wraps the same Response in
 * CustomAuthSignInIdpResponse, which pulls out the data object, its list and an age-gate flag.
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

class CustomAuthSignInIdp: AuthV4() {
    /**
     * Set only by toResponse, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: CustomAuthSignInIdpResponse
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
        jsonBody.put(HiveKeys.KEY_custom_auth_key)
        jsonBody.put(HiveKeys.KEY_agreement)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.customAuthSignInIdp
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = CustomAuthSignInIdpResponse(coreResponse)
    }

    class CustomAuthSignInIdpResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        var list: JSONArray? = null
        var data: JSONObject? = null
        var ageGateU13: Boolean = false

        init {
            // A failed reply skips parsing, so data and list stay null and ageGateU13 stays false.
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                    data?.apply {
                        list = optJSONArray("list")
                    }
                    // policy is read from the top level of the content, not from data, and a
                    // missing object or key gives false.
                    val policy = contentJSONObject.optJSONObject("policy")
                    ageGateU13 = policy?.optBoolean("age_gate_u13", false) ?: false
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
