/*
 * Serves as a one-argument function that receives the result of a prior step. On failure it logs
 * the result and reports it to the listener on the main looper; on success it hands the same name,
 * info and listener on to internalShowChatbotInquiry.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class ChatbotInquiryCallback(private val fApiName: String, private val additionalInfo: String, private val listener: AuthV4.AuthV4ShowChatbotInquiryListener) :
    (ResultAPI) -> Unit {
    override fun invoke(resultApi: ResultAPI) {
        if (resultApi.isFailure) {
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$resultApi")
                listener.onAuthV4ShowChatbotInquiry(resultApi)
            }
        } else {
            // No log is written on success; the follow-up call gets the listener and reports
            // through it.
            AuthV4Impl.internalShowChatbotInquiry(fApiName, additionalInfo, listener)
        }
    }
}
