/*
 * Settles a login center selection from the update response. A transport failure ends the login
 * with AuthNetworkErrorRequestUpdate. A successful response replaces the stored guest credentials
 * with the account ones, sets the current account and reports success. errno 2000 shows a
 * blacklist maintenance dialog in a new UI activity. Any other response ends with
 * AuthServerResponseNotSuccessful. Every path except the blacklist one resets loginType and
 * isLoginInProgress and calls onLoginFinish directly.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog.MaintenanceActionType
import com.galvivo.auth.MaintenanceDialog.MaintenanceDialogType
import com.galvivo.auth.MaintenanceDialog.MaintenanceModel
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.logincenter.Update
import com.galvivo.social.SocialKeys
import com.galvivo.ui.HiveUiActivity

internal class RequestUpdateCallback(private val fApiName: String, private val listener: Auth.AuthLoginListener) : (Update) -> Unit {
    override fun invoke(update: Update) {
        val result : ResultAPI?

        if (!update.response.result.isSuccess()) {
            val message = "[selectLogin] UpdateUser network error : ${update.response.result}"
            LoggerImpl.i(Auth.TAG, message)
            AuthImpl.loginType = Auth.LoginType.AUTO
            AuthImpl.isLoginInProgress = false
            result = ResultAPI(-5, ResultAPI.Code.AuthNetworkErrorRequestUpdate, message)
            AuthImpl.onLoginFinish(result, Auth.LoginType.ACCOUNT, null, null, fApiName, listener)
            return
        }

        // DID and UID are read before branching because both the account built on success and the
        // blacklist lifecycle take them.
        val did = Property.INSTANCE.getValue(AuthKeys.DID)
        val uid = Property.INSTANCE.getValue(SocialKeys.UID, "uid")

        // Guest keys are blanked and account keys stored, and writeProperties persists them before
        // the account is set in memory. ACCOUNT_VID_TYPE is always written as v1.
        if (update.response.isSuccess()) {
            Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
            Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
            Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
            Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, update.response.accountVid)
            Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "v1")
            Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, update.response.accountSessionkey)
            Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
            Property.INSTANCE.writeProperties()

            val message = "[selectLogin] success."
            LoggerImpl.i(Auth.TAG, message)
            AuthImpl.loginType = Auth.LoginType.AUTO
            AuthImpl.setCurrentAccount(
                Auth.Account(
                    update.response.accountVid,
                    uid,
                    did,
                    update.response.accountSessionkey
                )
            )
            AuthImpl.isLoginInProgress = false
            // errno 2300 still counts as a successful login but gives code RefundUser. For
            // example, errno 2300 yields 0 with RefundUser, and any other errno yields 0 with
            // Success.
            result = if (update.response.errno == 2300) {
                ResultAPI(0, ResultAPI.Code.RefundUser, message)
            } else {
                ResultAPI(0, ResultAPI.Code.Success, message)
            }
            AuthImpl.onLoginFinish(result, Auth.LoginType.ACCOUNT, AuthImpl.currentAccount, null, fApiName, listener)
        } else if (update.response.errno == 2000) {
            val message = "[Login] [selectLogin] black list user : ${update.response.block_message}"
            LoggerImpl.w(Auth.TAG, message)
            // block_action 1 maps to EXIT, while 2 and every other value map to DONE.
            val actionType = when (update.response.block_action) {
                2 -> MaintenanceActionType.DONE
                1 -> MaintenanceActionType.EXIT
                else -> MaintenanceActionType.DONE
            }
            val blackListModel = MaintenanceModel(title = update.response.block_title,
                message = update.response.block_message,
                htmlMessage = update.response.block_html_message,
                button = update.response.block_button,
                action = actionType,
                "",
                -1,
                customerButton = update.response.block_customerButton,
                customerLink = update.response.block_customerLink,
                dialogType = MaintenanceDialogType.BLACKLIST
            )

            // Launch black list dialog
            val onActivityLifecycle = AuthImplRequestUpdateActivityLifecycle(
                blackListModel,
                update,
                uid,
                did,
                message,
                fApiName,
                listener
            )

            // This branch neither resets login state nor calls onLoginFinish itself. The lifecycle
            // object receives the update, the IDs, the message, the API name and the listener.
            HiveUiActivity.launch(HiveActivity.recentActivity, onActivityLifecycle)
        } else {
            // Covers a transport success whose response is neither successful nor errno 2000.
            val message = "[selectLogin] UpdateUser error."
            LoggerImpl.i(Auth.TAG, message)
            AuthImpl.loginType = Auth.LoginType.AUTO
            AuthImpl.isLoginInProgress = false
            result = ResultAPI(-8, ResultAPI.Code.AuthServerResponseNotSuccessful, message)
            AuthImpl.onLoginFinish(result, Auth.LoginType.ACCOUNT, null, null, fApiName, listener)
        }
    }
}
