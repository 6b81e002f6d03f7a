/*
 * Relays a guest save-data status request to the async listener, forwarding the response content
 * on success and failure alike.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.GuestStatusSaveData

internal class GuestStatusSaveDataResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, GuestStatusSaveData) -> Unit {
    override fun invoke(resultApi: ResultAPI, guestStatusSaveData: GuestStatusSaveData) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, guestStatusSaveData.response.contentJSONObject)
        } else {
            // A failed request is always reported under the save-data status network-error code,
            // whatever the original code was.
            val errorResult = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestStatusSaveData, "")
            listener.onComplete(errorResult, guestStatusSaveData.response.contentJSONObject)
        }
    }
}
