/*
 * Logs the profile upload result with the provider's idp type and hands the ResultAPI to the
 * callback; the Upload response itself is not read.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.profileapi.Upload

internal class UploadProfileResultCallback
    (
    protected val provider: AuthV4ProviderAdapter,
    protected val callback: (ResultAPI) -> Unit
) : (ResultAPI, Upload) -> Unit {
    override fun invoke(resultApi: ResultAPI, upload: Upload) {
        LoggerImpl.d("[" + provider.idpType + "] uploadProfile: " + resultApi)
        callback.invoke(
            resultApi
        )
    }
}
