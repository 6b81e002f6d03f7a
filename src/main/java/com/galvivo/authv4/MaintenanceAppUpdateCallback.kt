package com.galvivo.authv4

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

/**
 * After the app-update check for maintenanceInfoList[index]: when no in-app update was started,
 * shows that notice. Closing it shows the next notice of the list; the last one (or any button
 * action) goes to listener.
 */
internal class MaintenanceAppUpdateCallback(
    private val maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>,
    private val index: Int,
    private val listener: MaintenanceDialog.OnDismissListener,
) : (Boolean) -> Unit {
    override fun invoke(available: Boolean) {
        if (available) {
            LoggerImpl.i(AuthV4.TAG, "[Maintenance $index] app update started")
            return
        }
        val info = maintenanceInfoList[index]
        val model = AuthV4Impl.getMaintenanceModel(info, "", MaintenanceDialog.MaintenanceDialogType.DEFAULT)
        val next = if (index + 1 < maintenanceInfoList.size) object : MaintenanceDialog.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                AuthV4Impl.mainLooperHandler.post(AuthV4Impl.createMaintenanceRunnable(index + 1, maintenanceInfoList, listener))
            }

            override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceDialog.MaintenanceActionType) =
                listener.onDismissWithButtonAction(dialog, buttonAction)
        } else listener
        HiveUiActivity.launch(HiveActivity.recentActivity, object : OnActivityLifecycle() {
            lateinit var dialog: MaintenanceDialog

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                dialog = MaintenanceDialog(activity, model, object : MaintenanceDialog.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface) {
                        activity.finish()
                        next.onDismiss(dialog)
                    }

                    override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceDialog.MaintenanceActionType) {
                        activity.finish()
                        next.onDismissWithButtonAction(dialog, buttonAction)
                    }
                })
                dialog.show()
            }

            override fun onDestroy(activity: Activity) {
                if (!isCalledFinish) dialog.dismiss()
                super.onDestroy(activity)
            }
        })
    }
}
