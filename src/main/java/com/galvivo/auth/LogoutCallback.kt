/*
 * Runs when the logout request returns and always clears all six stored guest and account session
 * values first. If the current account has a non-blank uid, a HiveUiActivity is launched whose
 * lifecycle shows the logout dialog. When the dialog reports back, the account is cleared, the
 * login type reset to ACCOUNT, and logout is reported as Success before the activity finishes.
 * Without such a uid, the same reset and Success report happen at once with no UI. In both paths
 * the listener is notified through AuthImpl.onLogoutFinish with the captured apiName.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.base.Property
import com.galvivo.protocol.logincenter.Logout
import com.galvivo.social.SocialDialog
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

import org.json.JSONObject

internal class LogoutCallback(
    private val apiName: String,
    private val listener: Auth.AuthLogoutListener,
) : (Logout) -> Unit {

    override fun invoke(it: Logout) {
        //로그아웃 시 현재 세션을 삭제한다.
        Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
        Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
        Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
        Property.INSTANCE.writeProperties()

        // isNullOrBlank covers both a null account and a null or blank uid, so either sends
        // control to the no-UI branch below.
        if (AuthImpl.currentAccount?.uid.isNullOrBlank().not()) {
            val intent = Intent()
            // The launch intent carries this extra set to true, together with the lifecycle object
            // below.
            intent.putExtra("hive_ui_activity_window_resize_on_keyboard", true)
            HiveUiActivity.launch(
                HiveActivity.recentActivity,
                intent,
                object : OnActivityLifecycle() {
                    // Set only in onCreate; onBackPressed and onDestroy depend on it having been
                    // created first.
                    lateinit var socialDialog: SocialDialog
                    override fun onBackPressed(): Boolean {
                        return socialDialog.onBackPressed()
                    }

                    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                        super.onCreate(activity, savedInstanceState)

                        socialDialog = SocialDialog.logoutHive(activity,
                            object : SocialHive.ShowHiveDialogDataListener {
                                override fun onShowHiveDialogWithData(
                                    result: ResultAPI,
                                    jsonData: JSONObject?
                                ) {
                                    // The account reset and the Success report happen here, after
                                    // the dialog calls back, so the listener is not told about
                                    // logout until the dialog finishes.
                                    AuthImpl.currentAccount = null
                                    AuthImpl.loginType = Auth.LoginType.ACCOUNT
                                    AuthImpl.onLogoutFinish(
                                        ResultAPI(
                                            0,
                                            ResultAPI.Code.Success,
                                            "[logout] success"
                                        ),
                                        apiName, listener
                                    )
                                    activity.finish()
                                }
                            })
                        socialDialog.show()
                    }

                    override fun onDestroy(activity: Activity) {
                        // The dialog is dismissed only when isCalledFinish() is false, so a
                        // teardown after activity.finish() skips it.
                        if (!isCalledFinish()) {
                            socialDialog.dismiss()
                        }
                        super.onDestroy(activity)
                    }
                }
            )
        } else {
            // With no signed-in uid there is no dialog, so the listener gets the Success result at
            // once.
            AuthImpl.currentAccount = null
            AuthImpl.loginType = Auth.LoginType.ACCOUNT
            AuthImpl.onLogoutFinish(
                ResultAPI(
                    0,
                    ResultAPI.Code.Success,
                    "[logout] success"
                ),
                apiName, listener
            )
        }
    }
}
