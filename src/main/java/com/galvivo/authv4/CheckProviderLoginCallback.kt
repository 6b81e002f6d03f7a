package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

/**
 * Provider login of checkProvider: reports the provider account signed in on this device, or the
 * login failure with no provider info.
 */
internal class CheckProviderLoginCallback(
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4CheckProviderListener?
) : AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(result: ResultAPI) {
        val providerInfo = if (result.isSuccess) provider.myProviderInfo else null
        AuthV4Impl.onCheckProviderFinish(result, providerInfo, fApiName, listener)
    }
}
