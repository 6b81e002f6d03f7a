/*
 * Hosts the terms web view inside a Hive UI activity. The view is created when the activity is
 * created, and back presses go to it. When the activity is destroyed, AuthImpl.isInProgressTerms
 * is cleared, so another terms request can start.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.authv4.webviewflow.AuthV4TermsView
import com.galvivo.ui.OnActivityLifecycle

internal class TermsLifecycle(private val reviewUrl: String, private val listener: Auth.AuthShowTermsListener?, private val fApiName: String?) : OnActivityLifecycle() {
    lateinit var authV4TermsView: AuthV4TermsView


    override fun onBackPressed(): Boolean {
        return authV4TermsView.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        authV4TermsView = AuthV4TermsView(activity, reviewUrl, TermsCallback(listener, activity, fApiName))
        authV4TermsView.show()
    }
    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            authV4TermsView.dismiss()
        }
        // This is reset on every destroy, whatever the outcome, so a cancelled or finished terms
        // view never leaves the flag stuck.
        AuthImpl.isInProgressTerms = false

        super.onDestroy(activity)
    }
}
