package com.galvivo.auth

import android.app.Activity
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl

/**
 * The terms page closed (or failed to load): the listener hears it and the hosting activity ends.
 */
internal class TermsCallback(
    private val listener: Auth.AuthShowTermsListener?,
    private val activity: Activity,
    private val fApiName: String?,
) : AuthV4WebView.AuthV4WebViewListener {
    override fun onWebViewFinish(scheme: String?) {
        finish(ResultAPI())
    }

    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        finish(ResultAPI(-8, ResultAPI.Code.AuthServerResponseNotSuccessful, "[showTerms] $errorCode $description"))
    }

    private fun finish(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(Auth.TAG, fApiName ?: "", result.toString())
        listener?.onAuthShowTerms(result)
        activity.finish()
    }
}
