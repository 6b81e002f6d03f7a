package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.AddDownload

/**
 * Provision API의 AddDownload 요청 객체를 생성하는 팩토리함수
 */
object AddDownloadRequestFactory : Function0<ProtocolRequest> {
    /**
     * Each call builds a new AddDownload reflectively and needs a no-arg constructor.
     */
    override fun invoke(): ProtocolRequest = AddDownload::class.java.getDeclaredConstructor().newInstance()
}
