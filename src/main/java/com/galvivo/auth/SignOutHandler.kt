/*
 * Acts on the login-center sign-out reply, and always reports through AuthImpl.onLogoutFinish. On
 * success it clears every stored guest and account id and session key, and saves them. If a
 * current account uid is known and an account session existed, it first shows the Hive logout
 * dialog and reports success only when that dialog answers. Otherwise it reports at once, and the
 * login type is chosen by whether an account session existed.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.base.Property
import com.galvivo.protocol.logincenter.SignOut
import com.galvivo.social.SocialDialog
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

/**
 * Handles the result of a sign-out request.
 */
internal class SignOutHandler (
    private val fApiName: String,
    private val listener: Auth.AuthLogoutListener?
) : (SignOut) -> Unit
{
    override fun invoke(it: SignOut) {
        val signOut = it
        // The outer result is the request itself; the inner isSuccess is the server's own verdict
        // on the sign-out.
        if (signOut.response.result.isSuccess) {
            if (signOut.response.isSuccess) {
                // This must be read before the session key is blanked below; it is true only when
                // no non-blank account session key was stored.
                var isLoggedOut = true
                val sessionKey = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)
                if (sessionKey != null && !sessionKey.isBlank()) {
                    isLoggedOut = false
                }
                // These values are only persisted once writeProperties runs.
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
                Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
                Property.INSTANCE.writeProperties()

                // A signed-in user with an account session gets the Hive logout dialog first
                val signedInUserPid = (AuthImpl.currentAccount?.uid ?: "")
                // For example, with uid "123" and a stored session key, the dialog branch runs;
                // with a blank uid, or with no session, it reports directly.
                if (!signedInUserPid.isNullOrBlank() && !isLoggedOut) {
                    HiveUiActivity.launch(HiveActivity.recentActivity, object : OnActivityLifecycle() {
                        lateinit var socialDialog: SocialDialog

                        override fun onBackPressed(): Boolean {
                            return socialDialog.onBackPressed()
                        }
                        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                            super.onCreate(activity, savedInstanceState)
                            socialDialog = SocialDialog.logoutHive(activity, object : SocialHive.ShowHiveDialogDataListener {
                                // The dialog result and data are ignored: closing the dialog
                                // always yields success and finishes the host activity.
                                override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                                    AuthImpl.currentAccount = null
                                    AuthImpl.loginType = Auth.LoginType.ACCOUNT
                                    AuthImpl.onLogoutFinish(ResultAPI(0, ResultAPI.Code.Success, "[signOut] success"), fApiName,
                                            listener
                                    )
                                    activity.finish()
                                }
                            })
                            socialDialog.show()
                        }

                        override fun onDestroy(activity: Activity) {
                            if (!isCalledFinish) {
                                socialDialog.dismiss()
                            }

                            super.onDestroy(activity)
                        }
                    })
                    // Returning here keeps onLogoutFinish from also firing below before the dialog
                    // answers.
                    return@invoke
                }

                AuthImpl.currentAccount = null
                // GUEST applies when no account session existed. ACCOUNT is reached when a session
                // existed but no uid was known.
                AuthImpl.loginType = if (isLoggedOut) Auth.LoginType.GUEST else Auth.LoginType.ACCOUNT
                AuthImpl.onLogoutFinish(ResultAPI(0, ResultAPI.Code.Success, "[signOut] success"), fApiName, listener)
            } else {
                val errorString = "(errno: ${signOut.response.errno}, error: ${signOut.response.error})"
                // The code -8 marks a server-side refusal, while -5 below marks a failed request.
                // Both use the same sign-out error code.
                val result = ResultAPI(-8, ResultAPI.Code.AuthNetworkErrorLoginCenterSignOut, errorString)
                AuthImpl.onLogoutFinish(result, fApiName, listener)
            }
        } else {
            val errorString = "(errno: null, error: Network error)"
            val result = ResultAPI(-5, ResultAPI.Code.AuthNetworkErrorLoginCenterSignOut, errorString)
            AuthImpl.onLogoutFinish(result, fApiName, listener)
        }
    }
}
