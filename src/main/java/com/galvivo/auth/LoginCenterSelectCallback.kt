/*
 * Handles the result of the login center selection web view. A non-blank selection goes to
 * AuthImpl.requestUpdate with the caller's listener and API name. A null or blank selection
 * launches a Hive UI activity that shows the logout dialog, and closing that dialog ends the login
 * as canceled. In both cases the activity that held the web view is finished.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl
import com.galvivo.social.SocialDialog
import com.galvivo.social.SocialHiveImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class LoginCenterSelectCallback(private val listener: Auth.AuthLoginListener, private val fApiName: String, private val activity: Activity)
    : LoginCenterSelectDialog.AuthLoginCenterSelectDialogListener {

    override fun onWebViewFinish(select: String?) {
        if (select != null && !select.isBlank()) {
            AuthImpl.requestUpdate(select, listener, fApiName)
        } else {
            // If nothing was selected,
            // show the Hive logout dialog and report the login as canceled
            val intent = Intent()
            if (!SocialHiveImpl.getAuthDialogClear())
                intent.putExtra("hive_ui_clear_background", true)

            val onActivityLifecycle: OnActivityLifecycle = object : OnActivityLifecycle() {
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)


                    SocialDialog.logoutHive(activity, object : SocialHive.ShowHiveDialogDataListener {
                        override fun onShowHiveDialogWithData(result: ResultAPI, jsonObject: JSONObject?) {
                            val message = "[selectLogin] webView select error (canceled)"
                            LoggerImpl.w(Auth.TAG, message)
                            // Sets loginType back to AUTO and clears isLoginInProgress before
                            // reporting. This is the same reset done on the failure paths of
                            // RequestUpdateCallback.
                            AuthImpl.loginType = Auth.LoginType.AUTO
                            AuthImpl.isLoginInProgress = false
                            val finalResult = ResultAPI(-6, ResultAPI.Code.AuthCanceled, message)
                            // Reports AuthCanceled with GUEST as the login type and no account,
                            // then finishes the dialog's own activity.
                            AuthImpl.onLoginFinish(finalResult, Auth.LoginType.GUEST, null, null, fApiName, listener)
                            activity.finish()
                        }
                    }).show()
                }
            }
            HiveUiActivity.launch(HiveActivity.recentActivity, intent, onActivityLifecycle)
        }

        // Runs on both branches, right after the update request is started or the logout dialog
        // activity is launched.
        activity.finish()
    }
}
