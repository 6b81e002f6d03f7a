/*
 * Hosts the chatbot inquiry dialog inside an activity and passes additionalInfo through to the
 * dialog. onCreate creates and shows the dialog, and back presses are delegated to it.
 * ChatbotInquiryDismissListener finishes the activity when the dialog closes.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.authv4.webviewflow.AuthV4SocialView
import com.galvivo.ui.OnActivityLifecycle

class ChatbotInquiryLifecycle(private val additionalInfo: String,
                              private val fApiName: String,
                              private val listener: AuthV4.AuthV4ShowChatbotInquiryListener) : OnActivityLifecycle() {

    /**
     * Assigned only in onCreate, so onBackPressed or onDestroy running before it would throw
     * because the property is uninitialized.
     */
    lateinit var authV4SocialDialog: AuthV4SocialView

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        authV4SocialDialog = AuthV4SocialView(activity, AuthV4SocialView.DialogType.CHATBOT, additionalInfo, ChatbotInquiryDismissListener(fApiName, listener, activity))

        authV4SocialDialog.show()
    }

    override fun onBackPressed(): Boolean = authV4SocialDialog.onBackPressed()

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish()) {
            authV4SocialDialog.dismiss()
        }

        super.onDestroy(activity)
    }
}
