package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.profileapi.Upload

/**
 * Profile API의 Upload 요청 객체를 생성하는 팩토리함수
 */
object UploadRequestFactory : Function0<ProtocolRequest> {
    /**
     * Each call builds a new Upload reflectively and needs a no-arg constructor.
     */
    override fun invoke(): ProtocolRequest = Upload::class.java.getDeclaredConstructor().newInstance()
}
