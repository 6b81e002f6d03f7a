/*
 * Function object that, when invoked, calls AuthImpl.login again with the login type and listener
 * it captured.
 */
package com.galvivo.auth

import com.galvivo.Auth

internal class LoginRetryCallback(
    private val loginType: Auth.LoginType,
    private val listener: Auth.AuthLoginListener,
) : () -> Unit {

    override fun invoke() {
        AuthImpl.login(loginType, listener)
    }
}
