package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl

/**
 * The AuthV4 terms page closed (or failed to load): the listener hears it on the main looper and
 * the hosting activity ends.
 */
internal class TermsActivityCallback(
    private val listener: AuthV4.AuthV4ShowTermsListener,
    private val activity: Activity,
    private val fApiName: String,
) : AuthV4WebView.AuthV4WebViewListener {
    override fun onWebViewFinish(scheme: String?) {
        finish(ResultAPI())
    }

    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        finish(ResultAPI(-5, ResultAPI.Code.AuthV4WebviewDialogError, "[showTerms] webView Error : $errorCode $description"))
    }

    private fun finish(result: ResultAPI) {
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener.onAuthV4ShowTerms(result)
        }
        activity.finish()
    }
}
