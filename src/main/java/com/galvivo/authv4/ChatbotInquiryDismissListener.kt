/*
 * Reports the end of the chatbot inquiry dialog to the caller and closes its hosting activity.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4SocialView
import com.galvivo.logger.LoggerImpl

class ChatbotInquiryDismissListener(private val fApiName: String,
                                    private val listener: AuthV4.AuthV4ShowChatbotInquiryListener,
                                    private val activity: Activity) : AuthV4SocialView.DismissListener {
    override fun onDismiss(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        // The dismiss result is only logged; the listener always gets a freshly constructed
        // ResultAPI.
        listener.onAuthV4ShowChatbotInquiry(ResultAPI())
        activity.finish()
    }
}
