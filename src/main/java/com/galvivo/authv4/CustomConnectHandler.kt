/*
 * Handles the server's answer to connecting a custom identity provider to the current player,
 * branching on the result code. On success, the returned provider is added to the local player.
 * That player is then persisted and installed before the sign-in flag is cleared. On a conflict,
 * the conflicting player and auth key are stored in AuthV4Impl for a later conflict choice.
 * Blacklisted users get a dialog whose callback carries the flow on. Every other path ends in
 * AuthV4Impl.onConnectFinish with the callback's playerInfo, not localPlayerInfo.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.protocol.authv4.CustomAuthConnect

internal class CustomConnectHandler(private val localPlayerInfo: AuthV4.PlayerInfo,
                                    private val fApiName: String,
                                    private val listener: AuthV4.AuthV4ConnectListener) : (ResultAPI, CustomAuthConnect, AuthV4.PlayerInfo?, String?) -> Unit {
    override fun invoke(resultApi: ResultAPI, customAuthConnect: CustomAuthConnect, playerInfo: AuthV4.PlayerInfo?, authKey: String?) {
        when {
            resultApi.code === ResultAPI.Code.Success -> {
                val response = customAuthConnect.response

                val idpUserId = response.idpUserId
                val idpId = response.idpId

                // Keyed by idpId, so connecting an idpId that is already present replaces its
                // earlier entry instead of adding a second one.
                localPlayerInfo.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, idpUserId)

                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, localPlayerInfo.serialize())
                Property.INSTANCE.writeProperties()
                AuthV4Impl.playerInfo = localPlayerInfo
                AuthV4Impl.isInProgressSign = false

                AuthV4Impl.onConnectFinish(resultApi, playerInfo, fApiName, listener)
            }
            resultApi.code === ResultAPI.Code.AuthV4UserInBlacklist -> {
                val response = customAuthConnect.response
                AuthV4Network.showBlacklistDialog(response, resultApi, CustomConnectBlacklistCallback(playerInfo, fApiName, listener))
            }
            resultApi.code === ResultAPI.Code.AuthV4ConflictPlayer -> {
                AuthV4Impl.recentConflictPlayerInfo = playerInfo
                AuthV4Impl.recentCustomSignInAuthKey = authKey
                AuthV4Impl.isInProgressSign = false

                AuthV4Impl.onConnectFinish(resultApi, playerInfo, fApiName, listener)
            }
            else -> {
                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.onConnectFinish(resultApi, playerInfo, fApiName, listener)
            }
        }
    }
}
