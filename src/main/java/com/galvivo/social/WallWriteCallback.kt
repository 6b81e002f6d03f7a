/*
 * Hands a wall-write result to an AsyncRequestListener, together with the response's JSON content,
 * on both paths.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.WallWrite

/**
 * 월 글 쓰기 요청 결과를 전달함.
 */
class WallWriteCallback(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, WallWrite) -> Unit {
    override fun invoke(resultApi: ResultAPI, wallWrite: WallWrite) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, wallWrite.response.contentJSONObject)
        } else {
            // Failure swaps in the wall-write network-error code with an empty message, but still
            // forwards the response content.
            val networkError = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorWallWrite, "")
            listener.onComplete(networkError, wallWrite.response.contentJSONObject)
        }
    }
}
