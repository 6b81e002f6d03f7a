/*
 * Hosts a Hive social screen through an activity's lifecycle. The subpath chooses the screen: the
 * inquiry types get an AuthSocialView, and every other subpath gets a SocialDialog on a URL built
 * from it. Both report through HiveSocialDialogListener, and onDestroy dismisses whichever one
 * exists.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.SocialHive
import com.galvivo.auth.AuthSocialView
import com.galvivo.ui.OnActivityLifecycle

class HiveSocialDialogLifecycle(
    private val subpath: String,
    private val listener: SocialHive.ShowHiveDialogDataListener
) : OnActivityLifecycle() {
    var dialog: SocialDialog? = null
    var authSocialView: AuthSocialView? = null

    override fun onBackPressed(): Boolean {
        // Only one of the two is ever created, and the dialog is asked first. If neither exists
        // yet, the back press counts as handled and true is returned.
        return dialog?.onBackPressed() ?: authSocialView?.onBackPressed() ?: true
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val hiveSocialDialogListener = HiveSocialDialogListener(listener, activity)
        // Both MYINQUIRY and INQUIRY go to AuthSocialView, and it receives the raw subpath rather
        // than a URL.
        if (subpath == SocialHive.HiveDialogType.MYINQUIRY.value ||
            subpath == SocialHive.HiveDialogType.INQUIRY.value
        ) {
            authSocialView = AuthSocialView(activity, subpath, hiveSocialDialogListener).also {authSocial ->
                authSocial.show()
            }
        } else {
            val url = SocialHiveImpl.getUrlWithSubpath(subpath)
            dialog = SocialDialog(activity, url, isIntegratedAuth = true, hiveSocialDialogListener).also {socialDialog ->
                socialDialog.show()
            }
        }
    }

    override fun onDestroy(activity: Activity) {
        // Dismisses only when isCalledFinish is unset; the null-safe calls skip the view that was
        // never built.
        if (!isCalledFinish) {
            dialog?.dismiss()
            authSocialView?.dismiss()
        }
        super.onDestroy(activity)
    }
}
