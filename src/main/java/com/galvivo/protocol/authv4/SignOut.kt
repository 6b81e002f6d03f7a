/*
 * Builds the sign-out call: init hands KEY_appid, KEY_did and KEY_player_id to put with jsonBody,
 * toCoreRequest sets UrlManager.AuthV4.signOut first, and toResponse stores a SignOutResponse
 * carrying only what AuthV4Response reads.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class SignOut : AuthV4() {
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.signOut
        return super.toCoreRequest()
    }

    lateinit var response: SignOutResponse
        private set
    /**
     * super runs before response is assigned.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignOutResponse(coreResponse)
    }

    class SignOutResponse(coreResponse: Response) : AuthV4Response(coreResponse)
}
