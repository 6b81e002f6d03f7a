/*
 * Each call builds a new DeviceUsePgs request by reflection through its no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.DeviceUsePgs

internal object DeviceUsePgsFactory : () -> ProtocolRequest {

    override fun invoke() = DeviceUsePgs::class.java.getDeclaredConstructor().newInstance()
}
