/*
 * Requests the IdP list for this device, sending device and locale keys plus the agreement key,
 * and records the age-gate flag globally. On success, IdpResponse keeps the data array and copies
 * policy.age_gate_u13 into Configuration.ageGateU13. Any other code reading Configuration
 * therefore sees the latest reply's value.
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

class Idp : AuthV4() {

    lateinit var response: IdpResponse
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
        jsonBody.put(HiveKeys.KEY_agreement)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.idp
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IdpResponse(coreResponse)
    }

    class IdpResponse(coreResponse: Response) : AuthV4Response(coreResponse) {

        var data: JSONArray? = null
        /**
         * Defaults to false and stays false when content has no policy object or the flag is
         * missing.
         */
        var ageGateU13: Boolean = false

        init {
            if (this.isSuccess) {
                try {
                    data = contentJSONObject.optJSONArray("data")
                    contentJSONObject.optJSONObject("policy")?.let {
                        ageGateU13 = it.optBoolean("age_gate_u13", false)
                    }
                    // Written on every successful parse, so a reply without the flag resets the
                    // global to false. An exception before this line leaves the global unchanged.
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
