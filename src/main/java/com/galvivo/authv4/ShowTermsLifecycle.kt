/*
 * Hosts the terms web view inside an activity lifecycle. onCreate builds and shows an
 * AuthV4TermsView for the review URL, back presses are passed to it, and onDestroy closes it and
 * clears AuthV4Impl.isInProgressTerms.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.authv4.webviewflow.AuthV4TermsView
import com.galvivo.ui.OnActivityLifecycle

internal class ShowTermsLifecycle(
    private val reviewUrl: String,
    private val listener: AuthV4.AuthV4ShowTermsListener,
    private val fApiName: String
) : OnActivityLifecycle() {

    /**
     * Set only in onCreate, so a call to onBackPressed before onCreate would throw on the lateinit
     * access.
     */
    lateinit var authV4TermsView: AuthV4TermsView

    override fun onBackPressed(): Boolean = authV4TermsView.onBackPressed()

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        authV4TermsView = AuthV4TermsView(
            activity,
            reviewUrl,
            TermsActivityCallback(listener, activity, fApiName)
        )
        authV4TermsView.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish)
            authV4TermsView.dismiss()

        AuthV4Impl.isInProgressTerms = false
        super.onDestroy(activity)
    }
}
