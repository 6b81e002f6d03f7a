/*
 * Hosts the inquiry dialog inside an activity. onCreate builds and shows the dialog with an
 * InquiryDismissListener that finishes the activity on close, and back presses go to the dialog.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.authv4.webviewflow.AuthV4SocialView
import com.galvivo.ui.OnActivityLifecycle

class InquiryLifecycle(private val fApiName: String,
                       private val listener: AuthV4.AuthV4ShowInquiryListener) : OnActivityLifecycle() {

    lateinit var authV4SocialDialog: AuthV4SocialView

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        authV4SocialDialog = AuthV4SocialView(activity, AuthV4SocialView.DialogType.INQUIRY, InquiryDismissListener(fApiName, listener, activity))

        authV4SocialDialog.show()
    }

    override fun onBackPressed(): Boolean = authV4SocialDialog.onBackPressed()

    override fun onDestroy(activity: Activity) {
        // The dialog is dismissed here only when isCalledFinish() returns false, and this happens
        // before super.onDestroy runs.
        if (!isCalledFinish()) {
            authV4SocialDialog.dismiss()
        }

        super.onDestroy(activity)
    }
}
