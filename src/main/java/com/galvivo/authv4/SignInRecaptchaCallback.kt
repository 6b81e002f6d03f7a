/*
 * Receives the reCAPTCHA outcome and always continues guest sign-in with the token, which may be
 * null; the status code is only logged.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.logger.LoggerImpl

internal class SignInRecaptchaCallback(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) : (Int, String?) -> Unit {
    override fun invoke(statusCode: Int, token: String?) {
        AuthV4Impl.internalSignInGuest(fApiName, token, listener)
        LoggerImpl.d(
            AuthV4.TAG, "[reCAPTCHA] status code: " + statusCode
        )
    }
}
