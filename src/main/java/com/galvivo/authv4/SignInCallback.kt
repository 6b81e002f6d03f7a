package com.galvivo.authv4

import android.net.Uri
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.UrlManager

/**
 * Hosts the sign-in page of showSignIn, posting postData. The page answers with
 * hive://signin?provider=<ProviderType name>[&token=<web reCAPTCHA token>]; sign-in then goes on
 * with that provider. Closing the page cancels (-6), a page error fails (-5).
 */
internal class SignInCallback(
    postData: String,
    fApiName: String,
    listener: AuthV4.AuthV4SignInListener
) : AuthV4PageLifecycle(UrlManager.AuthV4Web.signIn, postData, "signin", "showSignIn", fApiName, listener) {

    override fun onAnswer(answer: Uri?, select: String?) {
        val providerType = answer?.getQueryParameter("provider")?.let { AuthV4.ProviderType.getProviderType(it) }
        if (providerType != null) {
            // showSignIn holds the sign-in flag for the page; signIn takes it again.
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.signIn(providerType, answer.getQueryParameter("token"), listener)
        } else {
            val errorMessage = "[showSignIn] webView canceled"
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            AuthV4Impl.onSignInFinish(ResultAPI(-6, ResultAPI.Code.AuthV4CancelDialog, errorMessage), null, fApiName, listener)
        }
    }
}
