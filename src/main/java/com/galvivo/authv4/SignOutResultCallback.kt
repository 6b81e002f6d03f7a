/*
 * Handles the server sign-out reply. Success and AuthV4InvalidSession both drop the local session
 * and then log out all providers, whose listener finishes the call. Any other code finishes at
 * once with the server result.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.SignOut

internal class SignOutResultCallback(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignOutListener
) : (ResultAPI, SignOut?) -> Unit {

    override fun invoke(resultApi: ResultAPI, signOut: SignOut?) {
        if (resultApi.code == ResultAPI.Code.Success || resultApi.code == ResultAPI.Code.AuthV4InvalidSession) {
            LoggerImpl.d("[signOut] resultApi : $resultApi, remove sessionn data")
            AuthV4Impl.playerInfo = null
            // Blanking these stored keys and writing the properties removes the saved player and
            // the offline sign-in flag before providers are logged out.
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
            Property.INSTANCE.setValue(AuthV4Keys.OFFLINE_AUTHV4_SIGN_IN_FINISH, "")
            Property.INSTANCE.writeProperties()

            AuthV4ProviderAdapter.allLogout(
                SignOutProviderListener(
                    fApiName,
                    listener
                )
            )
        } else {
            // No provider listener runs on this path, so the in-progress flag is cleared here.
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.onSignOutFinish(resultApi, fApiName, listener)
        }
    }
}
