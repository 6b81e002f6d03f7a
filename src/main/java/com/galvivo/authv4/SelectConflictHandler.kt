/*
 * Handles the server's answer after the user picks an identity in a player conflict. On success,
 * the chosen provider is attached to the player, and the player is persisted and installed. The
 * conflict state that CustomConnectHandler stores in AuthV4Impl is then cleared. If an adapter
 * exists for the provider, the profile is uploaded through it and SelectConflictUploadCallback
 * finishes the sign-in; otherwise the sign-in finishes directly.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.protocol.authv4.SelectIdp

internal class SelectConflictHandler(private val conflictProviderInfo: AuthV4.ProviderInfo,
                                     private val fApiName: String,
                                     private val listener: AuthV4.AuthV4SignInListener) : (ResultAPI, SelectIdp, AuthV4.PlayerInfo) -> Unit {

    override fun invoke(resultApi: ResultAPI, selectIdp: SelectIdp, playerInfo: AuthV4.PlayerInfo) {
        when {
            resultApi.isSuccess -> {
                // Custom providers are keyed by providerName and all others by providerType, so a
                // provider already on the player is replaced rather than duplicated.
                if (conflictProviderInfo.providerType === AuthV4.ProviderType.CUSTOM) {
                    playerInfo.customProviderInfoData[conflictProviderInfo.providerName] = conflictProviderInfo
                } else {
                    playerInfo.providerInfoData[conflictProviderInfo.providerType] = conflictProviderInfo
                }

                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, playerInfo.serialize())
                Property.INSTANCE.writeProperties()
                AuthV4Impl.playerInfo = playerInfo

                AuthV4Impl.recentConflictPlayerInfo = null
                AuthV4Impl.recentCustomSignInAuthKey = null

                val providerAdapter = AuthV4ProviderAdapter.getInstance(conflictProviderInfo.providerType)

                // A null adapter skips the upload and finishes immediately with the same selection
                // result.
                providerAdapter?.let { nonnullProviderAdapter ->
                    AuthV4Impl.uploadProfile(playerInfo, nonnullProviderAdapter, SelectConflictUploadCallback(resultApi, playerInfo, fApiName, listener))
                } ?: AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
            }
            resultApi.errorCode == -12 -> { // blacklisted user
                val response = selectIdp.response
                AuthV4Network.showBlacklistDialog(response, resultApi, SelectConflictBlacklistCallback(fApiName, listener))
            }
            else -> AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
        }
    }
}
