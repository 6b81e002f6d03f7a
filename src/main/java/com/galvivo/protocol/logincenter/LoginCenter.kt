package com.galvivo.protocol.logincenter

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import org.json.JSONObject

/**
 * Base for login-center calls: subclasses set the URL, this sends the JSON body their builder in
 * AuthNetwork filled.
 */
open class LoginCenter : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    /**
     * Reads errno and error; success means errno 0, not only a reply.
     */
    open class LoginCenterResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errno: Int = -1
        var error: String = ""

        override val isSuccess: Boolean
            get() = errno == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    errno = contentJSONObject.getInt("errno")
                    error = contentJSONObject.optString("error")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }
        }
    }

    /**
     * Answer of a sign-in call: errno 2300 (a refunded user) still signs in; errno 2000 (a
     * blacklisted user) carries the block notice.
     */
    open class BlockableResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        var block_title: String = ""
        var block_message: String = ""
        var block_html_message: String = ""
        var block_button: String = ""
        var block_action: Int = 0
        var block_customerButton: String = ""
        var block_customerLink: String = ""

        override val isSuccess: Boolean
            get() = errno == 0 || errno == 2300

        init {
            contentJSONObject.optJSONObject("block")?.let { block: JSONObject ->
                block_title = block.optString("title")
                block_message = block.optString("message")
                block_html_message = block.optString("html_message")
                block_button = block.optString("button")
                block_action = block.optInt("action")
                block_customerButton = block.optString("customer_button")
                block_customerLink = block.optString("customer_link")
            }
        }
    }
}
