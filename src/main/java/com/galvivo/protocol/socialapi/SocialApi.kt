/*
 * Builds the body, headers and content type shared by every social API request, and parses the
 * error fields shared by their replies. Subclasses set the URL and then call this toCoreRequest,
 * which serializes jsonBody and passes on to ProtocolRequest. On a reply, each subclass wraps the
 * Response in a SocialApiResponse subtype, whose init reads error_code before the subtype reads
 * its own fields.
 */
package com.galvivo.protocol.socialapi

import android.util.Base64
import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.StringUtil
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * 拼接api所需参数
 * requestType 请求类型，1 需要用rsa加密，其他类型带上公共标识明文发送
 * subPath 拼接至api地址的后缀
 * publicKey 加密的公钥
 */
open class SocialApi : ProtocolRequest() {
    /**
     * Only 1 selects RSA encryption. Every other value, including the default 0, sends the JSON as
     * plain text after putCI.
     */
    var requestType = 0
    var subPath = ""
    var publicKey = ""

    override fun toCoreRequest(): Request {
        when(requestType){
            1 -> { //使用rsa加密
                coreRequest.header["Accept"] = Request.ContentType.JSON.value
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                try {
                    // A null from encrypt or from the Base64 step reaches the throw, so both kinds
                    // of failure end in the catch below.
                    Crypto.encrypt( //如果加密失败异常则不发送明文内容
                        Crypto.CryptoType.RSA,
                        publicKey.toByteArray(),
                        jsonBody.toString().toByteArray(),
                        Crypto.BlockType.None,
                        Crypto.PaddingType.PKCS1Padding
                    )?.let { StringUtil.toBase64Encode(it, Base64.NO_WRAP) }
                        ?.let { coreRequest.body = it } ?: throw Exception("Encrypt failed.")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // The request is still built and returned, with an empty body in place of the
                    // unencrypted JSON.
                    coreRequest.body = ByteArray(0)
                }
            }
            2 -> {
                jsonBody.putCI()
                coreRequest.header["Accept"] = Request.ContentType.JSON.value
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray()
            }
            else -> {
                jsonBody.putCI()
                coreRequest.header["Accept"] = Request.ContentType.JSON.value
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray()
            }
        }

        return super.toCoreRequest()
    }

    /**
     * Does nothing; each subclass calls it and then builds its own response object.
     */
    override fun toResponse(coreResponse: Response) { }

    open class SocialApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Stays -1 when the HTTP call failed, so isSuccess is false unless the body carries
         * error_code 0.
         */
        var errorCode = -1
        var errorMsg = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    contentJSONObject.run {
                        // error_code is read strictly with getInt while error_msg is optional, so
                        // only the code decides success.
                        errorCode = getInt("error_code")
                        errorMsg = optString("error_msg")
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }

        /**
         * Example: an HTTP success whose body has error_code 5 gives false; only error_code 0
         * gives true.
         */
        override val isSuccess: Boolean
            get() = errorCode == 0
    }
}
