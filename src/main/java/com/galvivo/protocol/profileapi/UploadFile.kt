package com.galvivo.protocol.profileapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.authv4.AuthV4

/**
 * Uploads a picture file (base64 in "file_data") as the player's profile picture.
 */
class UploadFile : AuthV4() {
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ProfileApi.uploadFile
        return super.toCoreRequest()
    }

    lateinit var response: AuthV4Response
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AuthV4Response(coreResponse)
    }
}
