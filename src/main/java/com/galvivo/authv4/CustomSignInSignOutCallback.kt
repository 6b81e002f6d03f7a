package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

/**
 * Reports a custom sign-in that the server answered with -9 once the forced sign-out is done: the
 * listener gets the original sign-in result and no player, not the sign-out result.
 */
internal class CustomSignInSignOutCallback(private val listener: AuthV4.AuthV4SignInListener,
                                           private val signInResultApi: ResultAPI) : AuthV4.AuthV4SignOutListener {
    override fun onAuthV4SignOut(signOutResultApi: ResultAPI) {
        listener.onAuthV4SignIn(signInResultApi, null)
    }
}
