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
            // Failures are reported with the guest-login network-error code and an empty message
            // in place of the incoming result.
            val errorResult = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, "")
            listener.onComplete(errorResult, socialConnect.response.contentJSONObject)
        }
    }
}
