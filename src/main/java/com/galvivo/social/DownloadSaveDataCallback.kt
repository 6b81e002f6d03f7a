/*
 * Relays the result of a save-data download request to an AsyncRequestListener. A success passes
 * through unchanged. Any failure becomes the save-data-download network error code with an empty
 * message. The response JSON still reaches the listener.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialotherapi.SaveDataDownload

internal class DownloadSaveDataCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, SaveDataDownload) -> Unit {
    override fun invoke(resultApi: ResultAPI, saveDataDownload: SaveDataDownload) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, saveDataDownload.response.contentJSONObject)
        } else {
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataDownload, ""), saveDataDownload.response.contentJSONObject)
        }
    }
}
