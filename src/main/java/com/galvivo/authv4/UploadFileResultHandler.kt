package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.profileapi.UploadFile

/**
 * Profile API의 UploadFile 응답을 ResultAPI와 함께 전달하는 결과처리함수
 * 내부 SDK 전용
 */
internal class UploadFileResultHandler(private val callback: (ResultAPI, UploadFile) -> Unit) : Function1<UploadFile, Unit> {
    /**
     * The raw UploadFile is passed along so callers can read response fields beyond ResultAPI.
     */
    override fun invoke(it: UploadFile) {
        val resultAPI = AuthV4Network.toResultAPI(it.response)
        callback.invoke(resultAPI, it)
    }
}
