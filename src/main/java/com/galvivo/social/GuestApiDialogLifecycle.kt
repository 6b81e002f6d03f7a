/*
 * Hosts a guest web dialog through an activity's lifecycle callbacks. onCreate builds a
 * SocialDialog for the url, wraps the caller's listener in ShowGuestApiDialogDataListener, and shows it.
 * Back presses are forwarded to the dialog, and onDestroy dismisses it unless isCalledFinish is
 * set.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.SocialHive
import com.galvivo.ui.OnActivityLifecycle

class GuestApiDialogLifecycle(
    private val url: String,
    private val listener: SocialHive.ShowHiveDialogDataListener
) : OnActivityLifecycle() {

    /**
     * Assigned only in onCreate, so onBackPressed and onDestroy must run after it.
     */
    lateinit var dialog: SocialDialog

    override fun onBackPressed(): Boolean {
        return dialog.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val guestApiDialogListener = ShowGuestApiDialogDataListener(listener, activity)
        dialog = SocialDialog(activity, url, isIntegratedAuth = false, SocialHiveImpl.isClear, guestApiDialogListener)
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
