/*
 * Asks the policy endpoint whether a policy applies to a player, sending appid, player id, policy
 * type and country. Once the base response reports success, GetPolicyResponse copies player_id,
 * idp_user_id, is_policy and url from the content's data object.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class GetPolicy : AuthV4() {

    lateinit var response: GetPolicyResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_policy_type)
        jsonBody.put(HiveKeys.KEY_hive_country)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.getPolicy
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetPolicyResponse(coreResponse)
    }

    class GetPolicyResponse(coreResponse: Response) : AuthV4Response(coreResponse) {

        var playerId: String = ""
        var idpUserId: String = ""
        var url: String = ""
        /**
         * optBoolean yields false when is_policy is absent or not a boolean, so a missing flag
         * reads the same as an explicit false.
         */
        var isPolicy: Boolean = false
        var data: JSONObject? = null

        init {
            if (this.isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                    playerId = data?.optString("player_id") ?: ""
                    idpUserId = data?.optString("idp_user_id") ?: ""
                    isPolicy = data?.optBoolean("is_policy") ?: false
                    url = data?.optString("url") ?: ""

                } catch (e: Exception) {
                    // If content parsing throws, the fields keep whatever they held at that point,
                    // and the result turns into code -1.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
