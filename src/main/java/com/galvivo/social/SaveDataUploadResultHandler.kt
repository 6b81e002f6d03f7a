/*
 * Forwards the outcome of a save-data upload to the async listener, handing over the response
 * content on success and on failure.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialotherapi.SaveDataUpload

internal class SaveDataUploadResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, SaveDataUpload) -> Unit {
    override fun invoke(resultApi: ResultAPI, saveDataUpload: SaveDataUpload) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, saveDataUpload.response.contentJSONObject)
        } else {
            // On failure the listener gets this fixed save-data upload error code instead of the
            // incoming result.
            val errorResult = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataUpload, "")
            listener.onComplete(errorResult, saveDataUpload.response.contentJSONObject)
        }
    }
}
