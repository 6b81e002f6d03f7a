/*
 * Drives an account login from a UI-hosting activity. It shows the Hive login dialog, then on
 * success asks the login center to log in and turns the response into one result for the caller's
 * listener. Each outcome leads to one of three things. A guest-needed error, a network error, a
 * cancel or an unknown error ends the login. An account conflict, a successful login or an invalid
 * session is saved in Property and AuthImpl and then reported. A 103 or 2000 error code hands
 * control to another HiveUiActivity through a callback object. Every path that reports through
 * AuthImpl.onLoginFinish first clears AuthImpl.isLoginInProgress.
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
import com.galvivo.logger.LoggerImpl
import com.galvivo.social.SocialDialog
import com.galvivo.social.SocialHiveImpl
import com.galvivo.social.SocialKeys
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

import org.json.JSONObject

/**
 * fApiName and listener are passed through unchanged to every completion call and callback. intent
 * is used only to relaunch the UI when the server answers with errno 103.
 */
internal class AccountLoginLifecycle constructor(
    private val fApiName: String,
    private val listener: Auth.AuthLoginListener,
    private val intent: Intent
) : OnActivityLifecycle() {
    /**
     * Assigned in onCreate. onBackPressed or onDestroy running before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var socialDialog: SocialDialog

    /**
     * All result handling happens inside the dialog's data callback. onCreate itself only builds
     * and shows the dialog.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        socialDialog = SocialDialog.loginHive(activity, SocialHiveImpl.getAuthDialogClear(),
            object : SocialHive.ShowHiveDialogDataListener {
                override fun onShowHiveDialogWithData(loginHiveResult: ResultAPI, jsonData: JSONObject?) {
                    val dLTag = "internalAccountLogin onShowHiveDialogWithData"
                    LoggerImpl.d("$dLTag loginHiveResult $loginHiveResult")
                    LoggerImpl.dL("$dLTag jsonData $jsonData")
                    LoggerImpl.dR("$dLTag jsonData")
                    // A null jsonData or a missing key counts as false, so the guest-login check
                    // applies only when the dialog explicitly sends true.
                    val needGuestLogin = try {
                        jsonData?.optBoolean("needGuestLogin") == true
                    } catch (e: Exception) {
                        false
                    }

                    // Even when the Hive dialog succeeds, a needGuestLogin flag stops the flow
                    // before any login-center request. The error is reported, and the activity
                    // finishes and returns early, so the finish at the end of the callback is not
                    // reached twice.
                    if (loginHiveResult.isSuccess()) {
                        if (needGuestLogin) {
                            val logMsg = "[Login] [internalAccountLogin] login error need guest login."
                            LoggerImpl.w(Auth.TAG, logMsg)
                            AuthImpl.isLoginInProgress = false
                            AuthImpl.onLoginFinish(ResultAPI(-5, ResultAPI.Code.AuthNetworkErrorGuestLogin, logMsg),
                                Auth.LoginType.ACCOUNT, null, null, fApiName, listener)
                            activity.finish()
                            return
                        }
                        // The uid and session the sign-in page reported are kept before the login center hears them.
                        AuthImpl.onC2SModuleLogin(jsonData?.optString("uid"), Property.INSTANCE.getValue(AuthKeys.DID), jsonData?.optString("session"))
                        // There are two levels of success. response.result covers the network
                        // exchange, and response.isSuccess() covers the server's verdict. The did
                        // and uid values are read only after the network exchange succeeds.
                        AuthNetwork.LoginCenter.login().request {
                            if (it.response.result.isSuccess()) {
                                val did = Property.INSTANCE.getValue(AuthKeys.DID)
                                val uid = Property.INSTANCE.getValue(SocialKeys.UID, "uid")
                                if (it.response.isSuccess()) {
                                    // No account session key: the account conflicts with the current guest
                                    if (it.response.accountSessionkey.isBlank()) {
                                        // The selection URL from this response is stored on
                                        // AuthImpl so that a later account-selection step can use
                                        // it.
                                        AuthImpl.recentSelectAccountUrl = it.response.url
                                        val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
                                        val guestAccount = Auth.Account(guestVid, null, did, null)
                                        val usedVid = Auth.Account(it.response.accountVid, uid, did, null)
                                        val logMsg =
                                            "[Login] [internalAccountLogin] Conflicting accounts : (current)guest vid = $guestAccount, used vid = $usedVid"
                                        LoggerImpl.dL(Auth.TAG, logMsg)
                                        LoggerImpl.dR(Auth.TAG, "[Login] [internalAccountLogin] Conflicting accounts")
                                        // The conflict is reported as a successful SELECT result
                                        // carrying both accounts: the stored guest vid with no uid
                                        // or token, and the server's account vid with the current
                                        // uid. Nothing is written to Property on this path.
                                        AuthImpl.loginType = Auth.LoginType.SELECT
                                        AuthImpl.isLoginInProgress = false
                                        AuthImpl.onLoginFinish(
                                            ResultAPI(0, ResultAPI.Code.Success, logMsg),
                                            Auth.LoginType.SELECT,
                                            guestAccount,
                                            usedVid,
                                            fApiName,
                                            listener
                                        )
                                    } else {
                                        // The account replaces the guest. The three guest keys are
                                        // blanked, the account vid, type and session key are
                                        // stored, and authorization is marked. writeProperties
                                        // runs last so that all seven values are saved together.
                                        Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
                                        Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
                                        Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
                                        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, it.response.accountVid)
                                        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "v1")
                                        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, it.response.accountSessionkey)
                                        Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
                                        Property.INSTANCE.writeProperties()
                                        val logMsg = "[Login] [internalAccountLogin] success."
                                        LoggerImpl.i(Auth.TAG, logMsg)
                                        // The loginType is set to AUTO, and the account built from
                                        // the response becomes the current account. That same
                                        // object is then passed to onLoginFinish through
                                        // AuthImpl.currentAccount.
                                        AuthImpl.loginType = Auth.LoginType.AUTO
                                        AuthImpl.setCurrentAccount(
                                            Auth.Account(
                                                it.response.accountVid, uid, did, it.response.accountSessionkey
                                            )
                                        )
                                        AuthImpl.isLoginInProgress = false
                                        // Both outcomes report result 0. errno 2300 only switches
                                        // the code to RefundUser. Any other errno on a successful
                                        // response gives Success.
                                        AuthImpl.onLoginFinish(
                                            if (it.response.errno == 2300)
                                                ResultAPI(0, ResultAPI.Code.RefundUser, logMsg)
                                            else
                                                ResultAPI(0, ResultAPI.Code.Success, logMsg),
                                            Auth.LoginType.ACCOUNT, AuthImpl.currentAccount, null, fApiName, listener
                                        )
                                    }
                                } else {
                                    // errno 10: only the stored account session key is cleared,
                                    // and the current account's accessToken is blanked. The vid is
                                    // kept and loginType stays ACCOUNT before the -9
                                    // invalid-session result is reported.
                                    if (it.response.errno == 10) {
                                        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
                                        Property.INSTANCE.writeProperties()
                                        val s = if (it.response.errno == 10) "login center" else "hive"
                                        val logMsg = "[Login] [internalAccountLogin] invalid $s session : ${it.response.accountVid}"
                                        LoggerImpl.wL(Auth.TAG, logMsg)
                                        LoggerImpl.wR(Auth.TAG, "[Login] [internalAccountLogin] invalid $s")
                                        AuthImpl.loginType = Auth.LoginType.ACCOUNT
                                        AuthImpl.currentAccount?.accessToken = ""
                                        AuthImpl.isLoginInProgress = false
                                        AuthImpl.onLoginFinish(
                                            ResultAPI(-9, ResultAPI.Code.AuthInvalidAccountSession, logMsg),
                                            Auth.LoginType.ACCOUNT, null, null, fApiName, listener
                                        )
                                    } else if (it.response.errno == 103) {
                                        // errno 103: all three account keys are cleared and saved,
                                        // and the same intent is relaunched in a new
                                        // HiveUiActivity. This branch neither resets
                                        // isLoginInProgress nor calls onLoginFinish. Completion is
                                        // left to LogoutHiveLifecycle, which receives the
                                        // response.
                                        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
                                        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
                                        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
                                        Property.INSTANCE.writeProperties()
                                        HiveUiActivity.launch(
                                            HiveActivity.recentActivity, intent,
                                            LogoutHiveLifecycle(it, fApiName, listener)
                                        )
                                    } else if (it.response.errno == 2000) {
                                        val logMsg =
                                            "[Login] [internalAccountLogin] black list user : ${it.response.block_message}"
                                        LoggerImpl.w(Auth.TAG, logMsg)

                                        // The server's block fields fill a BLACKLIST dialog model.
                                        // block_action 1 maps to EXIT, and every other value, 2
                                        // included, maps to DONE.
                                        val maintenanceModel = MaintenanceDialog.MaintenanceModel(
                                            it.response.block_title,
                                            it.response.block_message,
                                            it.response.block_html_message,
                                            it.response.block_button,
                                            when (it.response.block_action) {
                                                1 -> MaintenanceDialog.MaintenanceActionType.EXIT
                                                2 -> MaintenanceDialog.MaintenanceActionType.DONE
                                                else -> MaintenanceDialog.MaintenanceActionType.DONE
                                            },
                                            "",
                                            -1,
                                            it.response.block_customerButton,
                                            it.response.block_customerLink,
                                            "",
                                            "",
                                            null,
                                            MaintenanceDialog.MaintenanceDialogType.BLACKLIST
                                        )
                                        // The blacklist UI gets a fresh intent whose only extra is
                                        // the clear-background flag. Completion, along with uid
                                        // and did, is handed to MaintenanceLifecycle, so this
                                        // branch does not call onLoginFinish either.
                                        val blacklistIntent = Intent()
                                        blacklistIntent.putExtra("hive_ui_clear_background", true)
                                        HiveUiActivity.launch(HiveActivity.recentActivity, blacklistIntent,
                                            MaintenanceLifecycle(
                                                maintenanceModel, it, uid, did, logMsg, fApiName, listener))
                                    } else {
                                        // Any other errno on an unsuccessful response falls
                                        // through to a generic -8 AuthServerResponseNotSuccessful
                                        // result.
                                        val logMsg = "[Login] [internalAccountLogin] login developer error"
                                        LoggerImpl.w(Auth.TAG, logMsg)
                                        AuthImpl.isLoginInProgress = false
                                        AuthImpl.onLoginFinish(
                                            ResultAPI(
                                                -8,
                                                ResultAPI.Code.AuthServerResponseNotSuccessful,
                                                logMsg
                                            ),
                                            Auth.LoginType.ACCOUNT, null, null, fApiName, listener
                                        )
                                    }
                                }
                            } else {
                                // The login-center exchange itself failed, so the result is a -5
                                // network error and nothing in Property is touched.
                                val logMsg = "[Login] [internalAccountLogin] network error : ${it.response.result}"
                                LoggerImpl.w(Auth.TAG, logMsg)
                                AuthImpl.isLoginInProgress = false
                                AuthImpl.onLoginFinish(
                                    ResultAPI(-5, ResultAPI.Code.AuthNetworkErrorLoginCenterLogin, logMsg),
                                    Auth.LoginType.ACCOUNT, null, null, fApiName, listener
                                )
                            }
                        }
                    } else {
                        // Any non-success result from the Hive dialog is reported as a -6 cancel,
                        // whatever its actual code.
                        val logMsg = "[Login] [internalAccountLogin] Hive Login canceled : $loginHiveResult"
                        LoggerImpl.w(Auth.TAG, logMsg)
                        AuthImpl.isLoginInProgress = false
                        AuthImpl.onLoginFinish(
                            ResultAPI(-6, ResultAPI.Code.AuthHIVESocialLoginCancelled, logMsg),
                            Auth.LoginType.ACCOUNT,
                            null,
                            null,
                            fApiName,
                            listener
                        )
                    }
                    // This runs on both the success path and the cancel path once they are
                    // handled. On the success path it follows the call that starts the
                    // login-center request.
                    activity.finish()
                }
            })
        socialDialog.show()
    }

    /**
     * Back handling is left to the dialog, and its return value decides whether the press was
     * consumed.
     */
    override fun onBackPressed(): Boolean {
        return socialDialog.onBackPressed()
    }

    /**
     * The dialog is dismissed here only when isCalledFinish() returns false. Paths that called
     * activity.finish() skip this dismiss.
     */
    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish()) {
            socialDialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
