package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.logger.LoggerImpl

/**
 * Error reports of the Auth API: which caller's initialize succeeded, and errors thrown in its
 * callbacks.
 */
object AuthLog {
    var sInitizlizeSuccessMethodName: String? = null

    fun errorAnalytics(apiName: String?, message: String?) {
        LoggerImpl.eR(Auth.TAG, "[$apiName] $message")
    }
}
