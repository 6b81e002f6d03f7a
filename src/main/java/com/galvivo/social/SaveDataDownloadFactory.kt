/*
 * Each call builds a new SaveDataDownload request by reflection through its no-argument
 * constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialotherapi.SaveDataDownload

internal object SaveDataDownloadFactory : () -> ProtocolRequest {

    override fun invoke() = SaveDataDownload::class.java.getDeclaredConstructor().newInstance()
}
