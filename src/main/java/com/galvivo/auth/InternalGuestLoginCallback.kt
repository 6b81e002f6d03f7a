/*
 * Handles the response of a guest login request and completes the login through
 * AuthImpl.onLoginFinish. A transport failure and an unknown server error each end the login with
 * an error and no account. A server success stores the guest session in Property and clears the
 * account fields. Error 10 (invalid session) clears the guest fields and keeps an account without
 * a session key. Error 2000 (blacklist) hands everything to a GuestLoginLifecycle screen instead
 * of finishing here. Every finishing branch clears AuthImpl.isLoginInProgress before
 * onLoginFinish.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.logincenter.GuestLogin
import com.galvivo.ui.HiveUiActivity

internal class InternalGuestLoginCallback(
    private val apiName: String,
    private val listener: Auth.AuthLoginListener,
) : (GuestLogin) -> Unit {

    override fun invoke(it: GuestLogin) {
        // The outer check is the request's own result, while response.isSuccess below is the
        // server's verdict; only the outer failure is treated as a network error.
        if (it.response.result.isSuccess) {
            // Read once, before branching, because both the success and the invalid-session
            // branches put this device id into the Account.
            val did = Property.INSTANCE.getValue(AuthKeys.DID)
            if (it.response.isSuccess) {
                // auth guest session
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID, it.response.guestVid)
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "v1")
                Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, it.response.guestSessionkey)
                // The account fields are blanked, so after a guest login only the guest session
                // remains stored; writeProperties then persists all six values together.
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
                Property.INSTANCE.writeProperties()
                LoggerImpl.i(Auth.TAG, "[Login] [internalGuestLogin] success")
                // The stored login type becomes AUTO, while onLoginFinish below is told GUEST.
                AuthImpl.loginType = Auth.LoginType.AUTO
                AuthImpl.currentAccount =
                    Auth.Account(it.response.guestVid, null, did, it.response.guestSessionkey)
                AuthImpl.isLoginInProgress = false
                AuthImpl.onLoginFinish(
                    if (it.response.errno == 2300) {
                        ResultAPI(
                            0,
                            ResultAPI.Code.RefundUser,
                            "[Login] [internalGuestLogin] success"
                        )
                    } else {
                        ResultAPI(
                            0,
                            ResultAPI.Code.Success,
                            "[Login] [internalGuestLogin] success"
                        )
                    },
                    Auth.LoginType.GUEST, AuthImpl.currentAccount, null,
                    apiName, listener
                )
            } else {
                // Invalid session
                if (it.response.errno == 10) {
                    // Errno 10 wipes the stored guest session so it is not reused. The Account
                    // keeps the returned vid with a null session key, and the result is -9
                    // AuthInvalidGuestSession.
                    Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
                    Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
                    Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
                    Property.INSTANCE.writeProperties()
                    LoggerImpl.w(Auth.TAG, "[Login] [internalGuestLogin] invalid session")
                    AuthImpl.loginType = Auth.LoginType.ACCOUNT
                    AuthImpl.currentAccount =
                        Auth.Account(it.response.guestVid, null, did, null)
                    AuthImpl.isLoginInProgress = false
                    AuthImpl.onLoginFinish(
                        ResultAPI(
                            -9,
                            ResultAPI.Code.AuthInvalidGuestSession,
                            "[Login] [internalGuestLogin] invalid session"
                        ),
                        Auth.LoginType.GUEST, AuthImpl.currentAccount, null,
                        apiName, listener
                    )
                    // blacklist
                } else if (it.response.errno == 2000) {
                    // Errno 2000 does not reset isLoginInProgress or call onLoginFinish here; the
                    // launched GuestLoginLifecycle receives the model, response, device id,
                    // message, apiName and listener.
                    val message =
                        "[Login] [internalGuestLogin] black list user : ${it.response.block_message}"
                    LoggerImpl.w(Auth.TAG, message)
                    // Only block_action 1 maps to EXIT; 2 and every other value map to DONE.
                    val maintenanceActionType = when (it.response.block_action) {
                        1 -> MaintenanceDialog.MaintenanceActionType.EXIT
                        2 -> MaintenanceDialog.MaintenanceActionType.DONE
                        else -> MaintenanceDialog.MaintenanceActionType.DONE
                    }
                    val model = MaintenanceDialog.MaintenanceModel(
                        it.response.block_title,
                        it.response.block_message,
                        it.response.block_html_message,
                        it.response.block_button,
                        maintenanceActionType,
                        "",
                        -1,
                        it.response.block_customerButton,
                        it.response.block_customerLink,
                        dialogType = MaintenanceDialog.MaintenanceDialogType.BLACKLIST
                    )

                    HiveUiActivity.launch(
                        HiveActivity.recentActivity,
                        GuestLoginLifecycle(
                            maintenanceModel = model,
                            login = it,
                            did = did,
                            logMsg = message,
                            fApiName = apiName,
                            listener = listener,
                        )
                    )
                } else {
                    // Any other server errno ends the login with -8
                    // AuthServerResponseNotSuccessful and a null account.
                    LoggerImpl.w(
                        Auth.TAG,
                        "[Login] [internalGuestLogin] guest login developer error."
                    )
                    AuthImpl.isLoginInProgress = false
                    AuthImpl.onLoginFinish(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.AuthServerResponseNotSuccessful,
                            "[Login] [internalGuestLogin] guest login developer error."
                        ),
                        Auth.LoginType.GUEST, null, null,
                        apiName, listener
                    )
                }
            }
        } else { // Network Error!
            // A failed request ends the login with -5 AuthNetworkErrorGuestLogin and a null
            // account.
            LoggerImpl.w(Auth.TAG, "[Login] [internalGuestLogin] network error.")
            AuthImpl.isLoginInProgress = false
            AuthImpl.onLoginFinish(
                ResultAPI(
                    -5,
                    ResultAPI.Code.AuthNetworkErrorGuestLogin,
                    "[Login] [internalGuestLogin] network error."
                ),
                Auth.LoginType.GUEST, null, null, apiName, listener
            )
        }
    }

}
