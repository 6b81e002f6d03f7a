/*
 * Creates a new GetPolicy request on each call by reflectively invoking its no-argument
 * constructor.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.GetPolicy

internal object GetPolicyRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = GetPolicy::class.java.getDeclaredConstructor().newInstance()
}
