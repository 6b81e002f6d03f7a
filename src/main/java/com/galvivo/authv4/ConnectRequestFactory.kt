/*
 * Creates a new Connect by reflection on its no-argument constructor each time it is invoked.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.Connect

internal object ConnectRequestFactory: () -> ProtocolRequest {
    override fun invoke(): Connect = Connect::class.java.getDeclaredConstructor().newInstance()
}
