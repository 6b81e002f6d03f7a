/*
 * Handles the invalid-session case during account login. When the host activity is created, it
 * shows the logout dialog. Once that dialog reports back, it resets the login state, reports the
 * failure to the listener and closes the activity.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.logincenter.Login
import com.galvivo.social.SocialDialog
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class LogoutHiveLifecycle(
    private val login: Login,
    private val fApiName: String,
    private val listener: Auth.AuthLoginListener,
) : OnActivityLifecycle() {

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        SocialDialog.logoutHive(activity, object: SocialHive.ShowHiveDialogDataListener{
            override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                // Only the message text depends on errno: 10 gives "login center", and any other
                // value gives "hive".
                val errorCauseDescription = if (login.response.errno == 10) "login center" else "hive"
                val errorMessage = "[Login] [internalAccountLogin] invalid $errorCauseDescription session : ${login.response.accountVid}"

                LoggerImpl.wL(Auth.TAG, errorMessage)
                LoggerImpl.wR(Auth.TAG, "[Login] [internalAccountLogin] invalid $errorCauseDescription")

                // The dialog's own result and jsonData are ignored. State is reset to ACCOUNT with
                // no current account and no login in progress before onLoginFinish reports -9
                // AuthInvalidAccountSession.
                AuthImpl.loginType = Auth.LoginType.ACCOUNT
                AuthImpl.setCurrentAccount(null)
                AuthImpl.isLoginInProgress = false
                AuthImpl.onLoginFinish(
                    ResultAPI(
                        -9,
                        ResultAPI.Code.AuthInvalidAccountSession, errorMessage
                    ),
                    Auth.LoginType.ACCOUNT,
                    null,
                    null,
                    fApiName,
                    listener
                )
                // The activity is finished only after the login result has been reported.
                activity.finish()
            }
        }).show()
    }
}
