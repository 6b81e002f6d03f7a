package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.GetBlockedCountry

/**
 * Provision API의 GetBlockedCountry 요청 객체를 생성하는 팩토리함수
 */
object GetBlockedCountryRequestFactory : Function0<ProtocolRequest> {
    /**
     * Each call builds a new GetBlockedCountry reflectively and needs a no-arg constructor.
     */
    override fun invoke(): ProtocolRequest = GetBlockedCountry::class.java.getDeclaredConstructor().newInstance()
}
