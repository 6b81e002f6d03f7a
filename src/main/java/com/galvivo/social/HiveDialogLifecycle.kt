/*
 * Hosts a social dialog for the lifetime of an activity. onCreate builds an AuthSocialView for the
 * two inquiry types and a SocialDialog for every other type. Both report through one shared
 * listener, which notifies the optional result and data listeners and then finishes the activity.
 * Back presses and destruction go to whichever view was created.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthSocialView
import com.galvivo.ui.OnActivityLifecycle

import org.json.JSONObject

internal class HiveDialogLifecycle(private val hiveDialogType: SocialHive.HiveDialogType
                                    , private val url: String
                                    , private val additionalInfo: String
                                    , private val resultListener: SocialHive.ShowHiveDialogListener?
                                    , private val dataListener: SocialHive.ShowHiveDialogDataListener?
                                    ) : OnActivityLifecycle() {

    var dialog: SocialDialog? = null
    /**
     * onCreate assigns at most one of dialog and authSocialView.
     */
    var authSocialView: AuthSocialView? = null

    override fun onBackPressed(): Boolean {
        // Back goes to the dialog first, then to the auth view. With neither created, true is
        // returned.
        return dialog?.onBackPressed() ?: authSocialView?.onBackPressed() ?: true
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val socialDialogListener = object : SocialHive.ShowHiveDialogDataListener {
            override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                resultListener?.onShowHiveDialog(result)
                dataListener?.onShowHiveDialogWithData(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonData))
                // The activity is finished only after both listeners have been notified.
                activity.finish()
            }
        }


        when (hiveDialogType) {
            SocialHive.HiveDialogType.MYINQUIRY,
            SocialHive.HiveDialogType.INQUIRY -> {
                // url and additionalInfo are not used on this path. The view gets the type's value
                // and an empty string.
                authSocialView = AuthSocialView(activity, hiveDialogType.value, "", socialDialogListener)
                authSocialView?.show()
            }
            else -> {
                dialog = SocialDialog(activity, url, hiveDialogType, additionalInfo, true, socialDialogListener)
                dialog?.show()
            }
        }
    }

    override fun onDestroy(activity: Activity) {
        // The views are dismissed only when isCalledFinish() is false. When the listener path has
        // already called finish, they are left alone.
        if (!isCalledFinish()) {
            dialog?.dismiss()
            authSocialView?.dismiss()
        }
        super.onDestroy(activity)
    }

}
