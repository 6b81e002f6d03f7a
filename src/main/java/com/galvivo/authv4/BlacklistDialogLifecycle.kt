/*
 * Shows the blacklist maintenance dialog when the lifecycle's activity is created, forwards
 * configuration changes to it, and dismisses it on destroy unless isCalledFinish is set.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.ui.OnActivityLifecycle

internal class BlacklistDialogLifecycle(
    private val maintenanceModel: MaintenanceDialog.MaintenanceModel,
    private val blacklistInfo: AuthV4.AuthV4MaintenanceInfo,
    private val listener: AuthV4.AuthV4MaintenanceListener,
    private val resultApi: ResultAPI,
) : OnActivityLifecycle() {
    /**
     * Set in onCreate; calling onConfigurationChanged or onDestroy before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: MaintenanceDialog

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        dialog.onConfigurationChanged(activity, newConfig)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // The dismiss listener gets this same activity, so closing the dialog finishes the
        // activity that hosts it.
        dialog = MaintenanceDialog(
            activity,
            maintenanceModel,
            BlacklistDismissListener(activity, blacklistInfo, listener, resultApi),
        )
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
