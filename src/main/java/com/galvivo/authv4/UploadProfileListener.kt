/*
 * After a provider profile fetch, uploads that provider's image and name for the player through
 * AuthV4Network.ProfileApi if the provider is still logged in, and UploadProfileResultCallback
 * forwards the outcome. Otherwise it logs a warning and passes the fetch result straight to the
 * callback.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

class UploadProfileListener
    (
    private val provider: AuthV4ProviderAdapter,
    private val playerInfo: AuthV4.PlayerInfo,
    private val callback: (ResultAPI) -> Unit
) : AuthV4ProviderAdapter.ProviderGetProfileListener {

    override fun onProviderGetProfileListener(result: ResultAPI) {

        if (provider.isLogIn) {
            // A missing image or name is sent as an empty string.
            AuthV4Network.ProfileApi.upload(
                playerInfo,
                provider.idpType.value,
                provider.userProfileImage ?: "",
                provider.userName ?: "",
                UploadProfileResultCallback(
                    provider,
                    callback
                )
            )
        } else {
            LoggerImpl.w("[" + provider.idpType + "] uploadProfile ignored: " + result)
            callback.invoke(
                result
            )
        }
    }
}
