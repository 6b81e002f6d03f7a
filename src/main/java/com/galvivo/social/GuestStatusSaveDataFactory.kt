/*
 * Each call builds a new GuestStatusSaveData request by reflection through its no-argument
 * constructor, one per call.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.GuestStatusSaveData

internal object GuestStatusSaveDataFactory : () -> ProtocolRequest {

    override fun invoke() = GuestStatusSaveData::class.java.getDeclaredConstructor().newInstance()
}
