/*
 * Completes an account-quit request. Success signs the user out through HiveLifecycle before
 * notifying the listener, and failure reports a generic response-fail code.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.AcaUserQuitRequest
import com.galvivo.standalone.HiveLifecycle

internal class UserDeleteResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, AcaUserQuitRequest) -> Unit {
    override fun invoke(resultApi: ResultAPI, request: AcaUserQuitRequest) {
        if (resultApi.isSuccess) {
            // Sign-out is triggered before onComplete, so it has already run by the time the
            // listener is called.
            HiveLifecycle.onSignOut()
            listener.onComplete(resultApi, request.response.contentJSONObject)
        } else {
            val errorApi = ResultAPI(ResultAPI.Code.SocialHIVEResponseFail, "")
            listener.onComplete(errorApi, request.response.contentJSONObject)
        }
    }
}
