package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.protocol.provision.GetAgreement
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class MaintenanceDismissListener (
    private val responseProvisionGetAgreement:
        GetAgreement.GetAgreementResponse,
    private val cont: CancellableContinuation<Boolean>
) : MaintenanceDialog.OnDismissListener {

    /**
     * 점검 팝업이 닫히면 약관 동의 처리를 이어서 진행.
     *
     * @param dialog
     */
    override fun onDismiss(dialog: DialogInterface) {
        // A plain dismiss reruns processAgreement with the same response and continuation, so cont
        // stays pending until that run resumes it.
        AuthV4Impl.processAgreement(responseProvisionGetAgreement, cont)
    }

    /**
     * 버튼 동작으로 닫히면 점검 실패 처리 후 false 로 재개.
     *
     * @param dialog
     * @param buttonAction
     */
    override fun onDismissWithButtonAction(
        dialog: DialogInterface,
        buttonAction: MaintenanceDialog.MaintenanceActionType
    ) {
        // The maintenance failure is handled before resuming, so the caller only sees false
        // afterwards.
        AuthV4Impl.onMaintenanceFail(buttonAction)

        if (cont.isActive) {
            cont.resume(false)
        }
    }
}
