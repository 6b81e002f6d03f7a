/*
 * Handles the end of a provider logout after the user cancels the web view account selection.
 * Whatever the logout result is, it clears the recent conflict player and custom sign-in key. It
 * then ends sign-in with an AuthV4CancelDialog result and no player info.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

internal class WebViewSelectCancelLogoutListener(
    private val conflictProviderType: AuthV4.ProviderType,
    private val fApiName: String, private val listener: AuthV4.AuthV4SignInListener
) :
    AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType logout: $result")
        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType logout")
        // Both values are cleared even when the logout result is a failure, so a later sign-in
        // does not reuse them.
        AuthV4Impl.recentConflictPlayerInfo = null
        AuthV4Impl.recentCustomSignInAuthKey = null
        val errorMsg =
            "[selectLogin] webView select error (canceled), $conflictProviderType logout"
        LoggerImpl.w(AuthV4.TAG, errorMsg)
        val resultApiCancel =
            ResultAPI(-6, ResultAPI.Code.AuthV4CancelDialog, errorMsg)
        // A null player info is passed, so the listener gets the cancel result without a player.
        AuthV4Impl.onSignInFinish(resultApiCancel, null, fApiName, listener)
    }
}
