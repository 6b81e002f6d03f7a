/*
 * Shows the logout dialog inside a hosting activity and turns its outcome into a Peppermint dialog
 * callback. On success it first signs out through HiveLifecycle. Then, in order, it tags the JSON
 * with type "logout", notifies the listener, clears SocialHiveImpl's shared in-progress flag and
 * finishes the activity.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle

import org.json.JSONObject

internal class LogoutHubLifecycle(private val listener: SocialHive.ShowPeppermintDialogListener) : OnActivityLifecycle() {

    /**
     * onCreate sets this. Calling onBackPressed or onDestroy before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var socialDialog: SocialDialog

    override fun onBackPressed(): Boolean {
        return socialDialog.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        socialDialog = SocialDialog.logoutHive(activity, object : SocialHive.ShowHiveDialogDataListener {
            override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                if (result.isSuccess) {
                    // Sign-out runs before the listener is notified, and only for a successful
                    // result.
                    HiveLifecycle.onSignOut()
                }
                // A null jsonData gets a fresh object, so the listener always receives the
                // "logout" type. A put on an existing object is not wrapped in try.
                val json = jsonData?.put("type", "logout") ?: JSONObject().also {
                    try {
                        it.put("type", "logout")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, json))
                // The flag is cleared before finish, once the listener has returned.
                SocialHiveImpl.isAuthHubInProgress = false
                activity.finish()
            }
        })
        socialDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // The dialog is dismissed only when destruction did not follow isCalledFinish().
        if (!isCalledFinish()) {
            socialDialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
