/*
 * Shows a blacklist-style maintenance dialog during a guest login and reports the outcome once the
 * user closes it. Which callback fires, and for the button callback which action was chosen,
 * decides between two endings. One completes the login as the blacklisted guest. The other fails
 * it with an action-specific code. Both callbacks clear isLoginInProgress and finish the activity
 * before notifying the listener.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.protocol.logincenter.GuestLogin
import com.galvivo.ui.OnActivityLifecycle

/**
 * The login response supplies the guest vid and session key, and did is combined with them to
 * build the account. logMsg is used as the message of every result.
 */
internal class GuestLoginLifecycle constructor(
    private val maintenanceModel: MaintenanceDialog.MaintenanceModel,
    private val login: GuestLogin,
    private val did: String?,
    private val logMsg: String,
    private val fApiName: String,
    private val listener: Auth.AuthLoginListener
) : OnActivityLifecycle() {
    /**
     * Created in onCreate. Configuration changes and onDestroy both use this dialog, so it must
     * already exist when they run.
     */
    lateinit var dialog: MaintenanceDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = MaintenanceDialog(activity, maintenanceModel, object : MaintenanceDialog.OnDismissListener {
            // A plain dismiss still logs the guest in. The current account is set from the
            // response, and onLoginFinish receives that account with a -8 AuthUserInBlacklist
            // result.
            override fun onDismiss(dialog: DialogInterface) {
                AuthImpl.loginType = Auth.LoginType.AUTO
                AuthImpl.setCurrentAccount(Auth.Account(login.response.guestVid, null, did, login.response.guestSessionkey))
                AuthImpl.isLoginInProgress = false
                activity.finish()
                AuthImpl.onLoginFinish(
                    ResultAPI(-8, ResultAPI.Code.AuthUserInBlacklist, logMsg), Auth.LoginType.GUEST,
                    AuthImpl.currentAccount, null, fApiName, listener
                )
            }

            // A button close never sets an account. It always ends in onLoginFail, which gets no
            // account.
            override fun onDismissWithButtonAction(
                dialog: DialogInterface,
                buttonAction: MaintenanceDialog.MaintenanceActionType
            ) {
                AuthImpl.isLoginInProgress = false
                activity.finish()
                when (buttonAction) {
                    MaintenanceDialog.MaintenanceActionType.TIMEOVER -> {
                        AuthImpl.onLoginFail(
                            ResultAPI(-17, ResultAPI.Code.AuthUserInBlacklistTimeover_DoExit, logMsg),
                            Auth.LoginType.GUEST, fApiName, listener
                        )
                    }
                    MaintenanceDialog.MaintenanceActionType.OPEN_URL -> {
                        AuthImpl.onLoginFail(
                            ResultAPI(-17, ResultAPI.Code.AuthUserInBlacklistActionOpenURL_DoExit, logMsg),
                            Auth.LoginType.GUEST, fApiName, listener
                        )
                    }
                    MaintenanceDialog.MaintenanceActionType.EXIT -> {
                        AuthImpl.onLoginFail(
                            ResultAPI(-17, ResultAPI.Code.AuthUserInBlacklistActionExit_DoExit, logMsg),
                            Auth.LoginType.GUEST, fApiName, listener
                        )
                    }
                    // DONE is the only action that reports result 0. TIMEOVER, OPEN_URL, EXIT and
                    // any other action report -17, each with its own code.
                    MaintenanceDialog.MaintenanceActionType.DONE -> {
                        AuthImpl.onLoginFail(
                            ResultAPI(0, ResultAPI.Code.AuthUserInBlacklistActionDone, logMsg),
                            Auth.LoginType.GUEST, fApiName, listener
                        )
                    }
                    else -> {
                        AuthImpl.onLoginFail(
                            ResultAPI(-17, ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit, logMsg),
                            Auth.LoginType.GUEST, fApiName, listener
                        )
                    }
                }
            }
        })
        dialog.show()
    }

    /**
     * The change is forwarded to the dialog so that it can adjust to the new configuration.
     */
    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        dialog.onConfigurationChanged(activity, newConfig)
    }

    /**
     * As in the account flow, the dialog is dismissed only when isCalledFinish() returns false,
     * which is not the case on the dismiss paths above, since they call finish.
     */
    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish()) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
