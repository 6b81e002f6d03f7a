/*
 * Builds the SMS verify call: init hands KEY_appid, KEY_player_id, KEY_signature and KEY_code to
 * put with jsonBody, toCoreRequest sets UrlManager.AuthV4.smsVerify before delegating, and
 * toResponse stores a SmsVerifyResponse that adds no fields.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class SmsVerify : AuthV4() {
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_signature)
        put(jsonBody, HiveKeys.KEY_code)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.smsVerify
        return super.toCoreRequest()
    }

    /**
     * Unset until toResponse runs; reading it earlier throws.
     */
    lateinit var response: SmsVerifyResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SmsVerifyResponse(coreResponse)
    }

    class SmsVerifyResponse(coreResponse: Response) : AuthV4Response(coreResponse)
}
