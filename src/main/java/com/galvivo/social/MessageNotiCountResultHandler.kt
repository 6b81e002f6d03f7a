/*
 * Passes the outcome of a message notification count request to the async listener, forwarding the
 * response content in both branches with a single onComplete call.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.MessageNotiCount

internal class MessageNotiCountResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, MessageNotiCount, SocialHive.SocialBadge) -> Unit {
    override fun invoke(resultApi: ResultAPI, messageNotiCount: MessageNotiCount, badge: SocialHive.SocialBadge) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, messageNotiCount.response.contentJSONObject)
        } else {
            // Failures collapse to one fixed code with an empty message, and the response content
            // still goes along with it.
            val errorResult = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorMessageNotiCount, "")
            listener.onComplete(errorResult, messageNotiCount.response.contentJSONObject)
        }
    }
}
