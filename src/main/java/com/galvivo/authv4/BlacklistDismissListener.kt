/*
 * Reports how a blacklist maintenance dialog was closed: each dismiss path first finishes the
 * hosting activity, then calls the maintenance listener once with a result.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.DialogInterface
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog

internal class BlacklistDismissListener(
    private val activity: Activity,
    private val blacklistInfo: AuthV4.AuthV4MaintenanceInfo,
    private val listener: AuthV4.AuthV4MaintenanceListener,
    private val resultApi: ResultAPI,
) : MaintenanceDialog.OnDismissListener {
    /**
     * A plain dismiss keeps the original result and hands the listener a one-item list holding the
     * blacklist info.
     */
    override fun onDismiss(dialog: DialogInterface) {
        activity.finish()
        listener.onAuthV4Maintenance(
            resultApi,
            ArrayList<AuthV4.AuthV4MaintenanceInfo>().apply { add(blacklistInfo) },
        )
    }

    /**
     * A button dismiss replaces the result according to the action type and passes no info list.
     */
    override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceDialog.MaintenanceActionType) {
        activity.finish()
        // DONE is the only action whose result carries 0 and a code without _DoExit; TIMEOVER,
        // OPEN_URL, EXIT and any other action all yield an exit code.
        val api = when (buttonAction) {
            MaintenanceDialog.MaintenanceActionType.TIMEOVER -> {
                ResultAPI(-17, ResultAPI.Code.AuthUserInBlacklistTimeover_DoExit, "")
            }

            MaintenanceDialog.MaintenanceActionType.OPEN_URL -> {
                ResultAPI(-17, ResultAPI.Code.AuthUserInBlacklistActionOpenURL_DoExit, "")
            }

            MaintenanceDialog.MaintenanceActionType.EXIT -> {
                ResultAPI(-17, ResultAPI.Code.AuthUserInBlacklistActionExit_DoExit, "")
            }

            MaintenanceDialog.MaintenanceActionType.DONE -> {
                ResultAPI(0, ResultAPI.Code.AuthUserInBlacklistActionDone, "")
            }

            else -> {
                ResultAPI(-17, ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit, "")
            }
        }
        listener.onAuthV4Maintenance(api, null)
    }
}
