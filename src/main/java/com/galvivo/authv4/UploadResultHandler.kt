package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.profileapi.Upload

/**
 * Profile API의 Upload 응답을 ResultAPI와 함께 전달하는 결과처리함수
 * 내부 SDK 전용
 */
internal class UploadResultHandler(private val callback: (ResultAPI, Upload) -> Unit) : Function1<Upload, Unit> {
    /**
     * The raw Upload is passed along so callers can read response fields beyond ResultAPI.
     */
    override fun invoke(it: Upload) {
        val resultAPI = AuthV4Network.toResultAPI(it.response)
        callback.invoke(resultAPI, it)
    }
}
