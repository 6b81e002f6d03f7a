package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.Blacklist

/**
 * AuthV4 API의 Blacklist 요청 객체를 생성하는 팩토리함수
 */
object BlacklistRequestFactory : Function0<ProtocolRequest> {
    /**
     * Each call builds a new Blacklist reflectively and needs a no-arg constructor.
     */
    override fun invoke(): ProtocolRequest = Blacklist::class.java.getDeclaredConstructor().newInstance()
}
