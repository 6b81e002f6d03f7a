package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.Integration

/**
 * Provision API의 Integration 요청 객체를 생성하는 팩토리함수
 */
object IntegrationRequestFactory : Function0<ProtocolRequest> {
    /**
     * Each call builds a new Integration reflectively and needs a no-arg constructor.
     */
    override fun invoke(): ProtocolRequest = Integration::class.java.getDeclaredConstructor().newInstance()
}
