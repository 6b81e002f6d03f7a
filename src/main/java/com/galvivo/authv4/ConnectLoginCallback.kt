package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

/**
 * Provider login of connect: a signed-in provider with a user id goes on to the server connect;
 * otherwise the sign-in flag is cleared and connect finishes with the failure.
 */
internal class ConnectLoginCallback(
    private val providerType: AuthV4.ProviderType,
    private val playerInfo: AuthV4.PlayerInfo,
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ConnectListener
) : AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(result: ResultAPI) {
        LoggerImpl.i(AuthV4.TAG, "[connect] $providerType login: $result")
        val failure = when {
            result.isFailure -> result
            provider.userId.isBlank() -> ResultAPI(-8, ResultAPI.Code.AuthV4ResponseFailProviderUserID, "idp user id is empty.")
            else -> null
        }
        if (failure == null) {
            AuthV4Impl.internalConnect(playerInfo, provider, fApiName, listener)
        } else {
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.onConnectFinish(failure, null, fApiName, listener)
        }
    }
}
