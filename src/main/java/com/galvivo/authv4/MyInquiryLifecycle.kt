/*
 * Hosts the my-inquiry dialog inside an activity. onCreate builds and shows the dialog with a
 * MyInquiryDismissListener that finishes the activity on close, and back presses go to the dialog.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.authv4.webviewflow.AuthV4SocialView
import com.galvivo.ui.OnActivityLifecycle

class MyInquiryLifecycle(private val fApiName: String,
                         private val listener: AuthV4.AuthV4ShowMyInquiryListener) : OnActivityLifecycle() {

    /**
     * Must be set by onCreate before onBackPressed or onDestroy use it, because both read it
     * without a check.
     */
    lateinit var authV4SocialDialog: AuthV4SocialView

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        authV4SocialDialog = AuthV4SocialView(activity, AuthV4SocialView.DialogType.MYINQUIRY, MyInquiryDismissListener(fApiName, listener, activity))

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
