/*
 * Shows the agreement web view inside a hosting activity and ties it to that activity's lifecycle.
 * The view is built in onCreate with a ProcessAgreementDialogListener that carries the same
 * continuation.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.authv4.webviewflow.AuthV4AgreementView
import com.galvivo.ui.OnActivityLifecycle
import kotlinx.coroutines.CancellableContinuation

internal class ProcessAgreementLifecycle(
    private val agreementArrayList: ArrayList<AuthV4Impl.Agreement>,
    private val cont: CancellableContinuation<Boolean>,
): OnActivityLifecycle() {

    /**
     * Set in onCreate; onDestroy and onBackPressed assume onCreate has already run.
     */
    lateinit var authV4AgreementView: AuthV4AgreementView

    override fun onCreate(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
        super.onCreate(activity, savedInstanceState)
        authV4AgreementView = AuthV4AgreementView(
            activity, agreementArrayList,
            ProcessAgreementDialogListener(
                cont,
                activity
            )
        )
        authV4AgreementView.show()
    }

    override fun onDestroy(activity: Activity) {
        // When the activity is destroyed without finish having been called, the view is dismissed
        // here.
        if (!isCalledFinish()) {
            authV4AgreementView.dismiss()
        }
        super.onDestroy(activity)
    }

    override fun onBackPressed(): Boolean {
        return authV4AgreementView.onBackPressed()
    }
}
