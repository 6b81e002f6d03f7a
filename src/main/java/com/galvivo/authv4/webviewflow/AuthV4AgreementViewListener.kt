package com.galvivo.authv4.webviewflow

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * Turns the close of an agreement view into the agreement listener's answer: a close that ends the
 * whole flow (a required agreement left unaccepted) is a deny; otherwise the agreements accepted so
 * far and the page's last JS message are handed on.
 */
internal class AuthV4AgreementViewListener(
    private val listener: AuthV4AgreementView.AuthV4AgreementDialogListener?,
    private val view: AuthV4AgreementView,
) : AuthV4WebView.AuthV4WebViewListener {
    override fun onWebViewFinish(scheme: String?) {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4AgreementDialog] finish, denied: ${view.destroyParentActivity}")
        if (view.destroyParentActivity) {
            listener?.onAgreementDeny(ResultAPI(-6, ResultAPI.Code.AuthV4CancelDialog, "[AuthV4AgreementDialog] agreement denied"))
        } else {
            listener?.onAgreementFinish(view.agreedList, view.jsMessage)
        }
    }

    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        LoggerImpl.w(AuthV4.TAG, "[AuthV4AgreementDialog] error: $errorCode $description")
        listener?.onAgreementDeny(ResultAPI(-5, ResultAPI.Code.AuthV4WebviewDialogError, "[AuthV4AgreementDialog] $errorCode $description $failingUrl"))
    }
}
