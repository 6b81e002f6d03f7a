package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * Trades a provider's auth code for its user id and token; the caller also sets "redirect_uri".
 */
class AuthIdpToken : AuthV4() {
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_idp_id)
        put(jsonBody, HiveKeys.KEY_idp_code)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.authIdpToken
        return super.toCoreRequest()
    }

    lateinit var response: AuthIdpTokenResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AuthIdpTokenResponse(coreResponse)
    }

    class AuthIdpTokenResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        /**
         * Both stay null unless the reply succeeded and its "data" carries them.
         */
        var idpUserId: String? = null
        var idpToken: String? = null

        init {
            if (isSuccess) {
                try {
                    contentJSONObject.optJSONObject("data")?.let {
                        idpUserId = it.optString("idp_user_id").ifBlank { null }
                        idpToken = it.optString("idp_token").ifBlank { null }
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
