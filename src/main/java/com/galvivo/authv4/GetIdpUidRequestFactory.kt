/*
 * Creates a new GetIdpUid request on each call by reflectively invoking its no-argument
 * constructor.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.GetIdpUid

internal object GetIdpUidRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = GetIdpUid::class.java.getDeclaredConstructor().newInstance()
}
