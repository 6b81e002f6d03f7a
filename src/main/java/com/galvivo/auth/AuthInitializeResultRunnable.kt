package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * Hands an initialize result to the caller's listener, logged under the caller's name.
 */
internal class AuthInitializeResultRunnable(
    private val name: String,
    private val result: ResultAPI,
    private val listener: Auth.AuthInitializeListener?,
    private val authInitResult: Auth.AuthInitResult?,
) : Runnable {
    override fun run() {
        LoggerImpl.apiCallbackLog(Auth.TAG, name, "$result $authInitResult")
        listener?.onAuthInitialize(result, authInitResult)
    }
}
