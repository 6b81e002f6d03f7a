/*
 * Handles an identity-provider sign-in and keeps the provider adapter so it can act on it after
 * the server replies. On success with a player, the player is set in memory, its serialized form
 * stored and its profile uploaded through the provider. onSignInFinish is then called from the
 * upload callback with the original sign-in result, whatever the upload returned. On -12 the
 * provider is logged out and the blacklist dialog shown. -9 signs out before reporting to the
 * listener. Other results finish unchanged, leaving AuthV4Impl.playerInfo untouched.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.SignInIdp
import java.util.ArrayList

internal class SignInProviderCallback(private val provider: AuthV4ProviderAdapter,
                                                private val fApiName:String,
                                                private val listener : AuthV4.AuthV4SignInListener
): (ResultAPI, SignInIdp, AuthV4.PlayerInfo?) -> Unit {
    override operator fun invoke(resultApi: ResultAPI, signInIdp: SignInIdp, playerInfo:AuthV4.PlayerInfo?) {
        if(resultApi.isSuccess && playerInfo != null) {
            AuthV4Impl.playerInfo = playerInfo
            playerInfo.serialize()?.let { playerInfoSerialize ->
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, playerInfoSerialize)
                Property.INSTANCE.writeProperties()

                // uploadProfileResult is ignored, so a failed upload still completes sign-in as a
                // success.
                AuthV4Impl.uploadProfile(playerInfo, provider,
                    { uploadProfileResult ->
                        AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
                    })
            }
        } else if(resultApi.errorCode == -12){
            // Logout is started without waiting for it. Its result is only logged, and the dialog
            // below is shown straight away.
            provider.logout(object: AuthV4ProviderAdapter.ProviderLogoutListener {
                override fun onProviderLogoutListener(resultApi: ResultAPI) {
                    LoggerImpl.d("[internalSignInProvider] blacklist error, provider logout result : $resultApi")
                }
            })

            AuthV4Network.showBlacklistDialog(signInIdp.response, resultApi,
                object : AuthV4.AuthV4MaintenanceListener {
                    override fun onAuthV4Maintenance(
                        blacklistResultAPI: ResultAPI,
                        maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?
                    ) {
                        // On this path the in-memory player is replaced with whatever arrived,
                        // possibly null, but nothing is written to Property.
                        AuthV4Impl.playerInfo = playerInfo
                        AuthV4Impl.onSignInFinish(blacklistResultAPI, playerInfo, fApiName, listener)
                    }
                })
        } else if(resultApi.errorCode == -9){
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.signOut(
                object : AuthV4.AuthV4SignOutListener {
                    override fun onAuthV4SignOut(signOutResultApi: ResultAPI) {
                        listener.onAuthV4SignIn(resultApi, null)
                    }
                })
        } else {
            AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
        }
    }
}
