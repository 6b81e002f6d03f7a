/*
 * Creates a new AgreementDetermineBasePlayer request on every call by invoking its no-argument
 * constructor through reflection.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.AgreementDetermineBasePlayer

/**
 * Provision API의 AgreementDetermineBasePlayer 요청 객체를 생성하는 팩토리함수
 */
object AgreementDetermineBasePlayerRequestFactory : Function0<ProtocolRequest> {
    /**
     * Reflection failures, such as a missing constructor, propagate to the caller.
     */
    override fun invoke(): ProtocolRequest = AgreementDetermineBasePlayer::class.java.getDeclaredConstructor().newInstance()
}
