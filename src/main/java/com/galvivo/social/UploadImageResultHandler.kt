/*
 * Reports the outcome of an image upload to the async listener with the response content,
 * replacing the result on failure.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialotherapi.UploadImage

internal class UploadImageResultHandler(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, UploadImage) -> Unit {
    override fun invoke(resultApi: ResultAPI, uploadImage: UploadImage) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, uploadImage.response.contentJSONObject)
        } else {
            // The replacement carries the upload-image network-error code and an empty message,
            // discarding the original code.
            val errorResult = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorUploadImage, "")
            listener.onComplete(errorResult, uploadImage.response.contentJSONObject)
        }
    }
}
