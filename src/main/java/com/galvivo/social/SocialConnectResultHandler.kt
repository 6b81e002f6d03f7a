/*
 * Hands the outcome of a social-connect request to the async listener in one call, passing the
 * response content through in both branches.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.SocialConnect

internal class SocialConnectResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, SocialConnect) -> Unit {
    override fun invoke(resultApi: ResultAPI, socialConnect: SocialConnect) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, socialConnect.response.contentJSONObject)
        } else {
            // A failure forwards the incoming result with its original code and message.
            listener.onComplete(resultApi, socialConnect.response.contentJSONObject)
        }
    }
}
