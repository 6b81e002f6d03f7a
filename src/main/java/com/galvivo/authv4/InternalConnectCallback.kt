package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.protocol.authv4.Connect

/**
 * Server answer to connecting provider to the signed-in player. On success the provider is added
 * to the local player, which is then persisted and installed. A conflict keeps the conflicting
 * player for a later selection, and a blacklisted user gets the blacklist dialog first. Every path
 * clears the sign-in flag and ends in AuthV4Impl.onConnectFinish.
 */
internal class InternalConnectCallback(
    private val localPlayerInfo: AuthV4.PlayerInfo,
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ConnectListener
) : (ResultAPI, Connect, AuthV4.PlayerInfo?) -> Unit {
    override fun invoke(resultApi: ResultAPI, connect: Connect, conflictPlayerInfo: AuthV4.PlayerInfo?) {
        when {
            resultApi.isSuccess -> {
                localPlayerInfo.providerInfoData[provider.idpType] = provider.myProviderInfo
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, localPlayerInfo.serialize())
                Property.INSTANCE.writeProperties()
                AuthV4Impl.playerInfo = localPlayerInfo
                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.onConnectFinish(resultApi, null, fApiName, listener)
            }
            resultApi.code === ResultAPI.Code.AuthV4UserInBlacklist ->
                AuthV4Network.showBlacklistDialog(connect.response, resultApi, CustomConnectBlacklistCallback(conflictPlayerInfo, fApiName, listener))
            else -> {
                if (resultApi.code === ResultAPI.Code.AuthV4ConflictPlayer) {
                    AuthV4Impl.recentConflictPlayerInfo = conflictPlayerInfo
                }
                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.onConnectFinish(resultApi, conflictPlayerInfo, fApiName, listener)
            }
        }
    }
}
