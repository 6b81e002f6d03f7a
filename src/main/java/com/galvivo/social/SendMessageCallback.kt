/*
 * Adapts a message send result to a SendMessageListener: success is forwarded as is, and any
 * failure becomes a network-error result.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.MessageWrite

/**
 * 메시지 전송 결과를 전달함.
 */
class SendMessageCallback(private val listener: SocialHive.SendMessageListener) : (ResultAPI, MessageWrite) -> Unit {
    override fun invoke(resultApi: ResultAPI, messageWrite: MessageWrite) {
        if (resultApi.isSuccess) {
            listener.onSendMessage(resultApi)
        } else {
            // Failures map to the general send-message error code, with an empty message.
            val networkError = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSendMessage, "")
            listener.onSendMessage(networkError)
        }
    }
}
