package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class SignInAutoRetry(
    private val listener: AuthV4.AuthV4SignInListener?
) : (ResultAPI) -> Unit
{
    // The incoming result is ignored, and sign-in restarts with the AUTO provider.
    override fun invoke(resultApi: ResultAPI) {
        AuthV4Impl.signIn(AuthV4.ProviderType.AUTO, listener)
    }
}
