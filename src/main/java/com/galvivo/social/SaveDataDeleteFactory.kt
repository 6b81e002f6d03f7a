/*
 * Each call builds a new SaveDataDelete request by reflection through its no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialotherapi.SaveDataDelete

internal object SaveDataDeleteFactory : () -> ProtocolRequest {

    override fun invoke() = SaveDataDelete::class.java.getDeclaredConstructor().newInstance()
}
