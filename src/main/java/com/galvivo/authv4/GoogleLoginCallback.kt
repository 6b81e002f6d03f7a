package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

/**
 * Play Games login that legacy Google sign-in runs alongside: its result is only logged, and the
 * Google sign-in then goes on to resolve the gamer id either way.
 */
internal class GoogleLoginCallback(
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) : AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(result: ResultAPI) {
        LoggerImpl.d(AuthV4.TAG, "[signIn] google play games login result : $result")
        AuthV4Impl.processGamerId(provider, fApiName, listener)
    }
}
