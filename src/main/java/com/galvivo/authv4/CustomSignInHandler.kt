/*
 * Handles the server's answer to a custom identity provider sign-in. A success needs both a player
 * and an auth key; the player is then installed, serialized into Property, and its profile
 * uploaded, with CustomSignInUploadCallback finishing the sign-in afterwards. A blacklisted result
 * shows a dialog, the -9 code signs out before reporting, and anything else finishes at once.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.protocol.authv4.CustomAuthSignInIdp

internal class CustomSignInHandler(private val fApiName: String,
                                   private val listener: AuthV4.AuthV4SignInListener) : (ResultAPI, CustomAuthSignInIdp, AuthV4.PlayerInfo?, String?) -> Unit {

    override fun invoke(resultApi: ResultAPI, customAuthSignInIdp: CustomAuthSignInIdp, playerInfo: AuthV4.PlayerInfo?, authKey: String?) {
        when {
            resultApi.isSuccess && playerInfo != null && authKey != null -> {
                AuthV4Impl.playerInfo = playerInfo
                val playerInfoSerialized = playerInfo.serialize()
                // When serialization yields null, this branch skips storing but still uploads
                // the profile, so the sign-in is finished by the upload callback.
                if (playerInfoSerialized == null) {
                    AuthV4Network.ProfileApi.upload(playerInfo, authKey, "", "", CustomSignInUploadCallback(authKey, resultApi, playerInfo, fApiName, listener))
                } else {
                    Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, playerInfoSerialized)
                    Property.INSTANCE.writeProperties()

                    AuthV4Network.ProfileApi.upload(playerInfo, authKey, "", "", CustomSignInUploadCallback(authKey, resultApi, playerInfo, fApiName, listener))
                }
            }
            resultApi.errorCode == -12 -> { // blacklisted user
                val response = customAuthSignInIdp.response
                AuthV4Network.showBlacklistDialog(response, resultApi, CustomSignInBlacklistCallback(playerInfo, fApiName, listener))
            }
            resultApi.errorCode == -9 -> { // sign out first, then report the result
                AuthV4Impl.isInProgressSign = false
                // The sign-in flag is cleared before signing out, and CustomSignInSignOutCallback
                // receives the original result.
                AuthV4Impl.signOut(CustomSignInSignOutCallback(listener, resultApi))
            }
            else -> {
                AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
            }
        }
    }
}
