/*
 * Relays the result of an AcaLoginPlayGamesService request to an AsyncRequestListener. A success
 * is passed on unchanged. Any failure becomes the guest-status save-data network error code with
 * an empty message. The response JSON is passed on in both cases.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesService

internal class AcaLoginPlayGamesServiceCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, AcaLoginPlayGamesService) -> Unit {

    override fun invoke(resultApi: ResultAPI, acaLoginPlayGamesService: AcaLoginPlayGamesService) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, acaLoginPlayGamesService.response.contentJSONObject)
        } else {
            // The original failure code and message are dropped here, so the listener can't tell
            // one failure cause from another.
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestStatusSaveData, ""), acaLoginPlayGamesService.response.contentJSONObject)
        }
    }
}
