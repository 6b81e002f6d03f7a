/*
 * Forwards the outcome of a guest-generate request to the async listener in one call, always
 * handing over the parsed response data.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.GuestGenerate

internal class GuestGenerateResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, GuestGenerate) -> Unit {
    override fun invoke(resultApi: ResultAPI, guestGenerate: GuestGenerate) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, guestGenerate.response.jsonResponseData)
        } else {
            // Any failure is reported as the same guest-generate network error, dropping the
            // original code and message.
            val errorResult = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestGenerate, "")
            listener.onComplete(errorResult, guestGenerate.response.jsonResponseData)
        }
    }
}
