/*
 * Creates a new TalkPlusGetToken request on each call by reflectively invoking its no-argument
 * constructor.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.TalkPlusGetToken

internal object TalkPlusGetTokenRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = TalkPlusGetToken::class.java.getDeclaredConstructor().newInstance()
}
