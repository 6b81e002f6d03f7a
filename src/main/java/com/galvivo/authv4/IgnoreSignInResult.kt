package com.galvivo.authv4

import com.galvivo.ResultAPI

/**
 * A callback that does nothing with the sign-in result.
 */
internal object IgnoreSignInResult: (ResultAPI) -> Unit
{
    override fun invoke(resultApi: ResultAPI) {
    }
}
