/*
 * Relays the result of an AcaLoginPlayGamesServiceSet request to an AsyncRequestListener. A
 * success is passed on as is. Any failure becomes the guest-status save-data network error code
 * with an empty message. The response JSON is still forwarded alongside it.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesServiceSet

internal class AcaLoginPlayGamesServiceSetCallback(private val listener: SocialHive.AsyncRequestListener) :
    (ResultAPI, AcaLoginPlayGamesServiceSet) -> Unit {

    override fun invoke(resultApi: ResultAPI, acaLoginPlayGamesServiceSet: AcaLoginPlayGamesServiceSet) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, acaLoginPlayGamesServiceSet.response.contentJSONObject)
        } else {
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestStatusSaveData, ""), acaLoginPlayGamesServiceSet.response.contentJSONObject)
        }
    }
}
