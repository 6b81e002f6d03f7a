/*
 * Passes the outcome of a user notification request to the async listener in one call, always with
 * the response content attached.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UserMeNotification

internal class UserMeNotificationResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, UserMeNotification) -> Unit {
    override fun invoke(resultApi: ResultAPI, userMeNotification: UserMeNotification) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, userMeNotification.response.contentJSONObject)
        } else {
            // A failed request is reported under the user-notification network-error code with an
            // empty message.
            val errorResult = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorUserMeNotification, "")
            listener.onComplete(errorResult, userMeNotification.response.contentJSONObject)
        }
    }
}
