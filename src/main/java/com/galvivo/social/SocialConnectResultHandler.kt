/*
 * Hands the outcome of a social-connect request to the async listener in one call, passing the
 * response content through, on success and on failure.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.SocialConnect

internal class SocialConnectResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, SocialConnect) -> Unit {
    override fun invoke(resultApi: ResultAPI, socialConnect: SocialConnect) {
        // Success and failure alike hand on the incoming result with its own code and message.
        listener.onComplete(resultApi, socialConnect.response.contentJSONObject)
    }
}
