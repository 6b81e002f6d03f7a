package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.MessageWrite

/**
 * 추가 파라미터가 포함된 메시지 전송 결과를 전달함.
 * 성공 시 응답 내용을 JSONObject 로 함께 전달한다.
 */
class SendMessageWithParamCallback(private val listener: SocialHive.SendMessageListenerEx) : (ResultAPI, MessageWrite) -> Unit {
    override fun invoke(resultApi: ResultAPI, messageWrite: MessageWrite) {
        if (resultApi.isSuccess) {
            listener.onSendMessage(resultApi, messageWrite.response.contentJSONObject)
        } else {
            val networkError = ResultAPI(
                    ResultAPI.Code.SocialHIVENetworkErrorSendMessage, ""
            )
            // Failure always passes null content and the network error code with an empty message,
            // regardless of what resultApi contained.
            listener.onSendMessage(networkError, null)
        }
    }
}
