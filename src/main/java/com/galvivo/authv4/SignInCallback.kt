package com.galvivo.authv4

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.OnActivityLifecycle

/**
 * Hosts the sign-in page of showSignIn, posting postData. The page answers with
 * hive://signin?provider=<ProviderType name>[&token=<web reCAPTCHA token>]; sign-in then goes on
 * with that provider. Closing the page cancels (-6), a page error fails (-5).
 */
internal class SignInCallback(
    private val postData: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) : OnActivityLifecycle() {

    lateinit var authV4WebView: AuthV4WebView

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        authV4WebView = AuthV4WebView(activity, UrlManager.AuthV4Web.signIn, postData, SCHEME, HOST,
            AuthV4WebView.CloseButtonType.TYPE_NORMAL,
            object : AuthV4WebView.AuthV4WebViewListener {
                override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                    val errorMessage = "[showSignIn] webView Error : errorCode : $errorCode description : $description"
                    LoggerImpl.w(AuthV4.TAG, errorMessage)
                    AuthV4Impl.onSignInFinish(ResultAPI(-5, ResultAPI.Code.AuthV4WebviewDialogError, errorMessage), null, fApiName, listener)
                    activity.finish()
                }

                override fun onWebViewFinish(select: String?) {
                    LoggerImpl.d(AuthV4.TAG, "[showSignIn] webView finish: $select")
                    val uri = select?.let { Uri.parse(it) }
                    val providerType = uri?.takeIf { it.scheme == SCHEME && it.host == HOST }
                        ?.getQueryParameter("provider")
                        ?.let { AuthV4.ProviderType.getProviderType(it) }
                    if (providerType != null) {
                        // showSignIn holds the sign-in flag for the page; signIn takes it again.
                        AuthV4Impl.isInProgressSign = false
                        AuthV4Impl.signIn(providerType, uri.getQueryParameter("token"), listener)
                    } else {
                        val errorMessage = "[showSignIn] webView canceled"
                        LoggerImpl.w(AuthV4.TAG, errorMessage)
                        AuthV4Impl.onSignInFinish(ResultAPI(-6, ResultAPI.Code.AuthV4CancelDialog, errorMessage), null, fApiName, listener)
                    }
                    activity.finish()
                }
            })
        authV4WebView.show()
    }

    override fun onBackPressed(): Boolean = authV4WebView.onBackPressed()

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish())
            authV4WebView.dismiss()
        super.onDestroy(activity)
    }

    private companion object {
        const val SCHEME = "hive"
        const val HOST = "signin"
    }
}
