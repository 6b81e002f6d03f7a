/*
 * Creates a new SaveDataUpload request through its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialotherapi.SaveDataUpload

internal object SaveDataUploadFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return SaveDataUpload::class.java.getDeclaredConstructor().newInstance()
    }
}
