/*
 * Base for the promotion requests. Subclasses set the URL and body entries, then call
 * toCoreRequest here, which merges identifiers into the user object, turns the body into bytes and
 * passes on to ProtocolRequest. PromotionV2Response parses the common result code and message that
 * every subclass response extends, and subclasses judge success through isSuccess.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import org.json.JSONObject

open class PromotionV2 : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        // Add the common identifiers to the user object, creating it when absent
        if(jsonBody.has(HiveKeys.KEY_user.value)){
            (jsonBody.optJSONObject(HiveKeys.KEY_user.value))?.let{
                putCI(it)?.let{ userParams ->
                    put(jsonBody, HiveKeys.KEY_user, userParams)
                }
            }
        } else {
            put(jsonBody, HiveKeys.KEY_user, putCI(JSONObject()))
        }
        // Any change to jsonBody after this line is not sent, so subclasses must edit the body
        // before calling super.
        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }

    /**
     * Does nothing; each subclass builds its own response object after calling it.
     */
    override fun toResponse(coreResponse: Response) {
    }

    open class PromotionV2Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var resultCode: Int = -1
        var resultMessage: String = ""

        /**
         * Subclass init blocks run after this class's init, so the parsed code is already set when
         * they test isSuccess; for example, a failed core response leaves -1 and they skip
         * parsing.
         */
        override val isSuccess: Boolean
            get() = resultCode == 200

        init {
            try {
                if(coreResponse.isSuccess){
                    // getInt throws when "result_code" is missing or not numeric, and the catch
                    // then restores -1.
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMessage = contentJSONObject.optString("result_message")
                }
            } catch (e: Exception){
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMessage = "[Exception] $e"
            }
        }
    }
}
