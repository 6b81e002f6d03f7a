package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.AddSetInfo

/**
 * Provision API의 AddSetInfo 요청 객체를 생성하는 팩토리함수
 */
object AddSetInfoRequestFactory : Function0<ProtocolRequest> {
    /**
     * Each call builds a new AddSetInfo reflectively and needs a no-arg constructor.
     */
    override fun invoke(): ProtocolRequest = AddSetInfo::class.java.getDeclaredConstructor().newInstance()
}
