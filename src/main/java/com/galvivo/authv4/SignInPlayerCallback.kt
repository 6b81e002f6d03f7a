/*
 * Handles a sign-in that names an existing player. On success it stores the response's player
 * info, persisting the serialized form only when serialize() returns non-null, and finishes
 * sign-in with it. The -12 blacklist path and the generic failure path pass the playerInfo given
 * at construction to onSignInFinish. The -9 path signs out and reports the original result with a
 * null player. Generic failure also clears AuthV4Impl.playerInfo.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.protocol.authv4.SignInPlayer
import java.util.ArrayList

internal class SignInPlayerCallback(private val playerInfo: AuthV4.PlayerInfo,
                                              private val fApiName:String,
                                              private val listener : AuthV4.AuthV4SignInListener
):(ResultAPI, SignInPlayer, AuthV4.PlayerInfo) -> Unit {
    override operator fun invoke(resultApi: ResultAPI, signInPlayer: SignInPlayer, responsePlayerInfo:AuthV4.PlayerInfo) {
        if(resultApi.isSuccess) {
            val playerInfoSerialize = responsePlayerInfo.serialize()
            if(playerInfoSerialize != null) {
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, playerInfoSerialize)
                Property.INSTANCE.writeProperties()
            }
            AuthV4Impl.playerInfo = responsePlayerInfo
            // getInstance is called for each provider key in the new player's providerInfoData and
            // its return value is discarded, so only its side effects matter; this happens before
            // onSignInFinish.
            AuthV4Impl.playerInfo?.providerInfoData?.keys?.forEach {
                AuthV4ProviderAdapter.getInstance(it)
            }
            AuthV4Impl.onSignInFinish(resultApi, responsePlayerInfo, fApiName, listener)
        } else if(resultApi.errorCode == -12) {
            AuthV4Network.showBlacklistDialog(signInPlayer.response, resultApi,
                object : AuthV4.AuthV4MaintenanceListener {
                    override fun onAuthV4Maintenance(
                        maintenanceApi: ResultAPI,
                        maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?
                    ) {
                        AuthV4Impl.onSignInFinish(maintenanceApi, playerInfo, fApiName, listener)
                    }
                })

        } else if(resultApi.errorCode == -9){
            // As with guest sign-in, the flag is cleared before signOut, and the listener receives
            // the original result and a null player once sign-out reports back.
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.signOut(
                object : AuthV4.AuthV4SignOutListener {
                    override fun onAuthV4SignOut(signOutResultApi: ResultAPI) {
                        listener.onAuthV4SignIn(resultApi, null)
                    }
                })
        } else {
            AuthV4Impl.playerInfo = null
            AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
        }
    }
}
