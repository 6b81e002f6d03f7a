/*
 * Creates a new MetadataInitInteraction request on each call by invoking its no-argument
 * constructor through reflection.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.MetadataInitInteraction

/**
 * Provision API의 MetadataInitInteraction 요청 객체를 생성하는 팩토리함수
 */
object MetadataInitInteractionRequestFactory : Function0<ProtocolRequest> {
    /**
     * Reflection failures propagate to the caller as exceptions.
     */
    override fun invoke(): ProtocolRequest = MetadataInitInteraction::class.java.getDeclaredConstructor().newInstance()
}
