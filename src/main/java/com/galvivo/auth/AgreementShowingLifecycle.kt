/*
 * Hosts the agreement view inside an activity lifecycle: onCreate builds the view over the given
 * agreements and shows it, back presses are forwarded to it, and onDestroy dismisses it. A deny
 * reports 0 and false to AuthImpl's after-agreement listener. A finish hands the returned list to
 * AuthImpl and reports 1000 to the user-agree listener. Either outcome then finishes the hosting
 * activity.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle

import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.webviewflow.AuthV4AgreementView
import com.galvivo.ui.OnActivityLifecycle

internal class AgreementShowingLifecycle(
    private val agreementArrayList: ArrayList<AuthV4Impl.Agreement>
) : OnActivityLifecycle() {

    /**
     * Assigned only in onCreate, so onBackPressed or onDestroy must not run before onCreate, or
     * the lateinit access throws.
     */
    lateinit var authV4AgreementView: AuthV4AgreementView

    override fun onBackPressed(): Boolean {
        return authV4AgreementView.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        authV4AgreementView =
            AuthV4AgreementView(activity, agreementArrayList, object :
                AuthV4AgreementView.AuthV4AgreementDialogListener {
                override fun onAgreementDeny(resultAPI: ResultAPI?) {
                    AuthImpl.internalAfterAgreementListener?.onAgreementUIFinish(0, false)
                    activity.finish()
                }

                override fun onAgreementFinish(
                    agreementList: ArrayList<AuthV4Impl.Agreement>?,
                    jsMessage: String?
                ) {
                    AuthImpl.onAgreementUiResult(agreementList)
                    if (AuthImpl.userAgreeListener != null) {
                        AuthImpl.userAgreeListener?.onUserAgreeResult(1000)
                    }
                    activity.finish()
                }

            })

        authV4AgreementView.show()
    }

    override fun onDestroy(activity: Activity) {
        // The view is dismissed only when isCalledFinish() reports false, so a teardown after
        // finish() skips the dismiss.
        if (!isCalledFinish()) {
            authV4AgreementView.dismiss()
        }
        super.onDestroy(activity)
    }
}
