/*
 * Relays the result of a save-data delete request to an AsyncRequestListener. A success passes
 * through unchanged. Any failure becomes the save-data-delete network error code with an empty
 * message. The response JSON is forwarded either way.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialotherapi.SaveDataDelete

internal class DeleteSaveDataCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, SaveDataDelete) -> Unit {
    override fun invoke(resultApi: ResultAPI, saveDataDelete: SaveDataDelete) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, saveDataDelete.response.contentJSONObject)
        } else {
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataDelete, ""), saveDataDelete.response.contentJSONObject)
        }
    }
}
