/*
 * Handles the end of a provider logout after a web view scheme cancel. It clears the recent
 * conflict player and custom sign-in key whatever the logout result is. It then ends sign-in with
 * an AuthV4CancelDialog result and null player info.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

internal class WebViewSchemeCancelLogoutListener(
    private val conflictProviderType: AuthV4.ProviderType,
    private val fApiName: String, private val listener: AuthV4.AuthV4SignInListener
) :
    AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType logout: $result")
        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType logout")
        // Clearing these values before onSignInFinish keeps a stale conflict player or key from
        // reaching a later sign-in.
        AuthV4Impl.recentConflictPlayerInfo = null
        AuthV4Impl.recentCustomSignInAuthKey = null
        val errorMsg = "[selectLogin] webView scheme canceled"
        LoggerImpl.w(AuthV4.TAG, errorMsg)
        // This differs from the select-cancel handler only in its message text; the code and
        // player info are the same.
        AuthV4Impl.onSignInFinish(
            ResultAPI(
                -6,
                ResultAPI.Code.AuthV4CancelDialog,
                errorMsg
            ), null, fApiName, listener
        )
    }
}
