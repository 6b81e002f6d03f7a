/*
 * Reports a guest-key request to the async listener once, with the parsed response data on both
 * success and failure.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.GuestKey

internal class GuestKeyResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, GuestKey) -> Unit {
    override fun invoke(resultApi: ResultAPI, guestKey: GuestKey) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, guestKey.response.jsonResponseData)
        } else {
            // On failure the listener sees only this fixed error code with an empty message.
            val errorResult = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestKey, "")
            listener.onComplete(errorResult, guestKey.response.jsonResponseData)
        }
    }
}
