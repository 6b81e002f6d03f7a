package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.GetAgreement

/**
 * Provision API의 GetAgreement 요청 객체를 생성하는 팩토리함수
 */
object GetAgreementRequestFactory : Function0<ProtocolRequest> {
    /**
     * Each call builds a new GetAgreement reflectively and needs a no-arg constructor.
     */
    override fun invoke(): ProtocolRequest = GetAgreement::class.java.getDeclaredConstructor().newInstance()
}
