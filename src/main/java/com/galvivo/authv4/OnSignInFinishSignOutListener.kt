/*
 * Ends sign-in after a sign-out: it logs the sign-out result under fApiName, then passes the
 * stored sign-in result and player to the sign-in listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class OnSignInFinishSignOutListener(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?,
    private val signInResult: ResultAPI,
    private val playerInfo: AuthV4.PlayerInfo
): AuthV4.AuthV4SignOutListener {
    override fun onAuthV4SignOut(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener?.onAuthV4SignIn(signInResult, playerInfo)
    }

}
