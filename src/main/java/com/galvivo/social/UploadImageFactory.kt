/*
 * Creates a new UploadImage request through its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialotherapi.UploadImage

internal object UploadImageFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UploadImage::class.java.getDeclaredConstructor().newInstance()
    }
}
