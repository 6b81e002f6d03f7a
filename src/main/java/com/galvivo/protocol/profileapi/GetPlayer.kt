package com.galvivo.protocol.profileapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.authv4.AuthV4
import org.json.JSONArray

/**
 * Asks the profile API for the name and picture of each player id in "player_id_list".
 */
class GetPlayer : AuthV4() {
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ProfileApi.getPlayer
        return super.toCoreRequest()
    }

    lateinit var response: GetPlayerResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetPlayerResponse(coreResponse)
    }

    class GetPlayerResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        /**
         * One entry per known player: player_id, profile_name, profile_img.
         */
        var data: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONArray("data")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
