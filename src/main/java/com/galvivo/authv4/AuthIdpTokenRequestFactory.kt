/*
 * Creates a new AuthIdpToken request on each call by reflectively invoking its no-argument
 * constructor.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.AuthIdpToken

internal object AuthIdpTokenRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = AuthIdpToken::class.java.getDeclaredConstructor().newInstance()
}
