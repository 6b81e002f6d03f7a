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
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, undefinedRequest.response.contentJSONObject)
        } else {
            // A failure forwards the incoming result with its original code and message.
            listener.onComplete(resultApi, undefinedRequest.response.contentJSONObject)
        }
    }
}
