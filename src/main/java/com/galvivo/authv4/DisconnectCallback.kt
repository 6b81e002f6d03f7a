package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.Disconnect

/**
 * Ends disconnect. On success the provider's entry is removed from the player (from the custom
 * providers when providerType is null, keyed by providerName), the player is stored again and the
 * provider itself is logged out; on failure the player is left as it was.
 */
internal class DisconnectCallback(
    private val providerType: AuthV4.ProviderType?,
    private val playerInfo: AuthV4.PlayerInfo,
    private val providerName: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4DisconnectListener
) : (ResultAPI, Disconnect) -> Unit {
    override fun invoke(resultApi: ResultAPI, disconnect: Disconnect) {
        if (resultApi.isSuccess) {
            if (providerType != null) {
                playerInfo.providerInfoData.remove(providerType)
            } else {
                playerInfo.customProviderInfoData.remove(providerName)
            }
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, playerInfo.serialize())
            Property.INSTANCE.writeProperties()
            AuthV4Impl.playerInfo = playerInfo

            providerType?.let { type ->
                AuthV4ProviderAdapter.getInstance(type)?.logout { logoutResult ->
                    LoggerImpl.i(AuthV4.TAG, "[disconnect] $type logout: $logoutResult")
                }
            }
        }
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.onDisconnectFinish(resultApi, fApiName, listener)
    }
}
