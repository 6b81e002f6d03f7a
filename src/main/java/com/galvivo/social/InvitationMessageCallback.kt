/*
 * Adapts an invitation-message send result to a SendMessageListener, passing success through
 * unchanged and replacing any failure with a fixed network-error code.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.MessageWrite

/**
 * 초대 메시지 전송 결과를 전달함.
 */
class InvitationMessageCallback(private val listener: SocialHive.SendMessageListener) : (ResultAPI, MessageWrite) -> Unit {
    override fun invoke(resultApi: ResultAPI, messageWrite: MessageWrite) {
        if (resultApi.isSuccess) {
            listener.onSendMessage(resultApi)
        } else {
            // Failure details are dropped; the listener sees only this code and an empty message.
            val networkError = ResultAPI(
                    ResultAPI.Code.SocialHIVENetworkErrorSendInvitationMessage, ""
            )
            listener.onSendMessage(networkError)
        }
    }
}
