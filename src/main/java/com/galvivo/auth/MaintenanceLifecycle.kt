/*
 * Shows a MaintenanceDialog when the host activity is created and ends the pending login based on
 * how that dialog closes. A plain dismiss stores a current account built from the login response
 * and reports -8 AuthUserInBlacklist through onLoginFinish. A dismiss triggered by a button
 * reports through onLoginFail with a result chosen from the button action. Configuration changes
 * are forwarded to the dialog, and the dialog is dismissed on destroy unless finish was already
 * called.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.protocol.logincenter.Login
import com.galvivo.ui.OnActivityLifecycle

internal class MaintenanceLifecycle(
    private val maintenanceModel: MaintenanceDialog.MaintenanceModel,
    private val login: Login,
    private val uid: String,
    private val did: String?,
    private val logMsg: String,
    private val fApiName: String,
    private val listener: Auth.AuthLoginListener
) : OnActivityLifecycle() {
    /**
     * The dialog is assigned only in onCreate. If onConfigurationChanged or onDestroy reaches this
     * object before onCreate, this lateinit access throws.
     */
    lateinit var dialog: MaintenanceDialog

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        dialog.onConfigurationChanged(activity, newConfig)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = MaintenanceDialog(
            activity,
            maintenanceModel,
            object : MaintenanceDialog.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    // The account combines vid and session key from the login response with the
                    // uid and did given to this object. The login type is set to AUTO, while the
                    // reported result says ACCOUNT.
                    AuthImpl.loginType = Auth.LoginType.AUTO
                    AuthImpl.setCurrentAccount(
                        Auth.Account(
                            login.response.accountVid,
                            uid,
                            did,
                            login.response.accountSessionkey
                        )
                    )
                    AuthImpl.isLoginInProgress = false
                    // On this path the activity is finished before the result is reported, and the
                    // report carries the account stored just above.
                    activity.finish()
                    AuthImpl.onLoginFinish(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.AuthUserInBlacklist,
                            logMsg
                        ),
                        Auth.LoginType.ACCOUNT,
                        AuthImpl.currentAccount,
                        null,
                        fApiName,
                        listener
                    )
                }

                override fun onDismissWithButtonAction(
                    dialog: DialogInterface,
                    buttonAction: MaintenanceDialog.MaintenanceActionType
                ) {
                    // This path leaves the current account and login type unchanged.
                    AuthImpl.isLoginInProgress = false
                    activity.finish()
                    // TIMEOVER, OPEN_URL and EXIT each map to -17 with their own DoExit code, and
                    // DONE maps to 0. Any other action falls back to -17 with the default DoExit
                    // code.
                    AuthImpl.onLoginFail(
                        when (buttonAction) {
                            MaintenanceDialog.MaintenanceActionType.TIMEOVER -> ResultAPI(
                                -17,
                                ResultAPI.Code.AuthUserInBlacklistTimeover_DoExit,
                                logMsg
                            )

                            MaintenanceDialog.MaintenanceActionType.OPEN_URL -> ResultAPI(
                                -17,
                                ResultAPI.Code.AuthUserInBlacklistActionOpenURL_DoExit,
                                logMsg
                            )

                            MaintenanceDialog.MaintenanceActionType.EXIT -> ResultAPI(
                                -17,
                                ResultAPI.Code.AuthUserInBlacklistActionExit_DoExit,
                                logMsg
                            )

                            MaintenanceDialog.MaintenanceActionType.DONE -> ResultAPI(
                                0,
                                ResultAPI.Code.AuthUserInBlacklistActionDone,
                                logMsg
                            )

                            else -> ResultAPI(
                                -17,
                                ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit,
                                logMsg
                            )
                        },
                        Auth.LoginType.ACCOUNT,
                        fApiName,
                        listener
                    )
                }
            }
        )
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Both dismissal callbacks call activity.finish() themselves, so the dialog is dismissed
        // here only when isCalledFinish() returns false.
        if (!isCalledFinish()) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
