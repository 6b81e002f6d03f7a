/*
 * Routes the outcome of an undefined request to the async listener once, forwarding the response
 * content whether it succeeded or not.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UndefinedRequest

internal class UndefinedRequestResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, UndefinedRequest) -> Unit {
    override fun invoke(resultApi: ResultAPI, undefinedRequest: UndefinedRequest) {
        // Success and failure alike hand on the incoming result with its own code and message.
        listener.onComplete(resultApi, undefinedRequest.response.contentJSONObject)
    }
}
