/*
 * The listener calls of the public AuthV4 APIs that answer with a result alone: each logs the
 * callback under the API's name and hands the result to the listener's own method.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal fun AuthV4.AuthV4ResolveConflictListener.onComplete(fApiName: String, result: ResultAPI) {
    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
    onAuthV4ResolveConflict(result)
}

internal fun AuthV4.AuthV4AdultConfirmListener.onComplete(fApiName: String, result: ResultAPI) {
    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
    onAuthV4AdultConfirm(result)
}

internal fun AuthV4.AuthV4ShowChatbotInquiryListener.onComplete(fApiName: String, result: ResultAPI) {
    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
    onAuthV4ShowChatbotInquiry(result)
}
