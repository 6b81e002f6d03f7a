/*
 * Base for the social requests: subclasses set the URL, then this class fills coreRequest
 * according to requestType. Type 1 sends jsonBody RSA-encrypted with publicKey and Base64-encoded
 * without line wraps. Every other type calls putCI on jsonBody and sends it as plain JSON text.
 * Subclasses call the empty toResponse here, then build a SocialOtherApiResponse that reads
 * error_code and error_msg.
 */
package com.galvivo.protocol.socialotherapi

import android.util.Base64
import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.StringUtil
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class SocialOtherApi : ProtocolRequest() {

    /**
     * Selects the body encoding: 1 means encrypted, and any other value, 0 included, sends plain
     * JSON.
     */
    public var requestType = 0
    /**
     * The key string's own bytes are passed to Crypto as the RSA key and are only used when
     * requestType is 1.
     */
    public var publicKey = ""

    override fun toCoreRequest(): Request {
        when (this@SocialOtherApi.requestType) {
            // Body is RSA-encrypted with publicKey; an empty body is sent if encryption fails
            1 -> {
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                try {
                    // Null from Crypto.encrypt skips the Base64 step and leaves encBody null.
                    val encBody: ByteArray? =
                        publicKey.toByteArray().let { bArray ->
                            Crypto.encrypt(
                                Crypto.CryptoType.RSA,
                                bArray,
                                this@SocialOtherApi.jsonBody.toString().toByteArray(),
                                Crypto.BlockType.None,
                                Crypto.PaddingType.PKCS1Padding) }
                            ?.let { data ->
                                StringUtil.toBase64Encode(data, Base64.NO_WRAP) }
                    // A null result becomes an exception here so that it reaches the same catch,
                    // and therefore the same warning and empty body, as a thrown error.
                    encBody?.let {
                        coreRequest.body = it
                    }?: throw Exception("Encrypt failed.")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    coreRequest.body = ByteArray(0)
                }
            }
            // Case 2 and the default build the same request, and only these paths add the putCI
            // fields to jsonBody.
            2 -> {
                jsonBody.putCI()
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray()
            }
            else -> {
                jsonBody.putCI()
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray()
            }
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }

    open class SocialOtherApiResponse : ProtocolResponse {

        /**
         * Starts at -1 so that a reply that was never parsed counts as failed.
         */
        var errorCode: Int = -1
        var errorMsg: String = ""

        /**
         * Only an error_code of exactly 0 counts as success. For example, {"error_code":5} gives
         * false even over HTTP 200.
         */
        override val isSuccess: Boolean
            get() = (this.errorCode == 0)

        constructor(coreResponse: Response) : super(coreResponse) {
            try {
                // On a transport failure the fields keep their defaults of -1 and an empty
                // message.
                if (coreResponse.isSuccess) {
                    // getInt throws if error_code is missing or not numeric. The catch then sets
                    // -1 and puts the exception text into errorMsg.
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] " + e
            }
        }
    }
}
