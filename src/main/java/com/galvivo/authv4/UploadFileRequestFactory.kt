package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.profileapi.UploadFile

/**
 * Profile API의 UploadFile 요청 객체를 생성하는 팩토리함수
 */
object UploadFileRequestFactory : Function0<ProtocolRequest> {
    /**
     * Each call builds a new UploadFile reflectively and needs a no-arg constructor.
     */
    override fun invoke(): ProtocolRequest = UploadFile::class.java.getDeclaredConstructor().newInstance()
}
