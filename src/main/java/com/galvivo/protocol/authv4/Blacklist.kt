package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class Blacklist : AuthV4() {
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_hive_country)
        put(jsonBody, HiveKeys.KEY_game_language)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.blacklist
        return super.toCoreRequest()
    }

    lateinit var response: BlacklistResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BlacklistResponse(coreResponse)
    }

    class BlacklistResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        /**
         * The reply's "data" object. It is read on failure too, since a conflict reply names
         * the other player there.
         */
        var data: JSONObject? = null

        init {
            try {
                data = contentJSONObject.optJSONObject("data")
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }
        }
    }
}
