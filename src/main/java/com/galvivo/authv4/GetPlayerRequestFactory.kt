package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.profileapi.GetPlayer

/**
 * Profile API를 활용하여 유저 프로필 정보를 수신하는 GetPlayer 요청 객체를 생성하는 팩토리함수
 */
object GetPlayerRequestFactory : Function0<ProtocolRequest> {
    /**
     * Each call builds a new GetPlayer by reflection; a missing no-arg constructor fails only at
     * call time.
     */
    override fun invoke(): ProtocolRequest = GetPlayer::class.java.getDeclaredConstructor().newInstance()
}
