/*
 * Handles a guest sign-in result, the SignIn request and an optional player info, and routes the
 * outcome to AuthV4Impl.onSignInFinish, sometimes after a dialog or a sign-out. Success with
 * non-null info persists and sets the player. errorCode -12 shows the blacklist dialog and
 * finishes with that dialog's result. -9 signs out and hands the original result to the listener
 * with no player. Anything else clears AuthV4Impl.playerInfo before finishing.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.SignIn
import java.util.ArrayList

internal class SignInGuestCallback(private val fApiName:String,
                                             private val listener : AuthV4.AuthV4SignInListener
): (ResultAPI, SignIn, AuthV4.PlayerInfo?) -> Unit {
    override operator fun invoke(resultApi: ResultAPI, signIn: SignIn, info:AuthV4.PlayerInfo?) {
        // The serialized player info is stored before the in-memory copy is set, and sign-in
        // finishes with the network result (a refunded player's RefundUser included).
        if(resultApi.isSuccess && info != null) {
            val playerInfoSerialize = info.serialize()
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, playerInfoSerialize)
            Property.INSTANCE.writeProperties()
            AuthV4Impl.playerInfo = info
            AuthV4Impl.onSignInFinish(resultApi, info, fApiName, listener)
        } else if(resultApi.errorCode == -12) {
            AuthV4Network.showBlacklistDialog(signIn.response, resultApi,
                object : AuthV4.AuthV4MaintenanceListener {
                    override fun onAuthV4Maintenance(
                        blacklistResultAPI: ResultAPI,
                        maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?
                    ) {
                        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())
                        AuthV4Impl.onSignInFinish(blacklistResultAPI, info, fApiName, listener)
                    }
                })
        } else if(resultApi.errorCode == -9){
            // isInProgressSign is cleared before signOut starts. The sign-out result is not used,
            // and the listener gets the original resultApi directly rather than through
            // onSignInFinish.
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.signOut(
                object : AuthV4.AuthV4SignOutListener {
                    override fun onAuthV4SignOut(signOutResultApi: ResultAPI) {
                        listener.onAuthV4SignIn(resultApi, null)
                    }
                })
        }else {
            AuthV4Impl.playerInfo = null
            AuthV4Impl.onSignInFinish(resultApi, info, fApiName, listener)
        }
    }
}
