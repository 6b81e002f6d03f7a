package com.galvivo.protocol.pushv4

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Asks for the FCM sender ids of the app named by the appid param.
 */
class SenderId : PushV4() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.senderId
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SenderIdResponse(coreResponse)
    }

    lateinit var response: SenderIdResponse
        private set

    class SenderIdResponse(coreResponse: Response) : PushV4Response(coreResponse) {
        /** Null when the call failed or the answer has no sender_ids array. */
        val senderIds: List<String>? = contentJSONObject.optJSONArray("sender_ids")?.takeIf { isSuccess }?.let { array ->
            (0 until array.length()).map { array.optString(it) }
        }
    }
}
