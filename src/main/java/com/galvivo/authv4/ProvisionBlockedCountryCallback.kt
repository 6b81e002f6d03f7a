package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.auth.MaintenanceDialog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Ends a setup wait on a maintenance notice: a plain close lets setup go on (true); a button
 * action fails setup with that action's result first (false).
 */
internal class ProvisionBlockedCountryCallback(
    private val cont: CancellableContinuation<Boolean>
) : MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        if (cont.isActive) cont.resume(true)
    }

    override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceDialog.MaintenanceActionType) {
        AuthV4Impl.onMaintenanceFail(buttonAction)
        if (cont.isActive) cont.resume(false)
    }
}
