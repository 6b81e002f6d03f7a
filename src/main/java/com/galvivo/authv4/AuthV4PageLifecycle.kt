package com.galvivo.authv4

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

/**
 * Hosts an AuthV4 page in HiveUiActivity, posting postData to url. The page answers with
 * hive://<host>?...; [onAnswer] gets that URI (null for no answer or any other address) and the
 * raw answer. A page error fails the sign-in (-5). The activity finishes after either.
 */
internal abstract class AuthV4PageLifecycle(
    private val url: String,
    private val postData: String,
    private val host: String,
    private val apiName: String,
    protected val fApiName: String,
    protected val listener: AuthV4.AuthV4SignInListener
) : OnActivityLifecycle() {

    lateinit var authV4WebView: AuthV4WebView

    protected abstract fun onAnswer(answer: Uri?, select: String?)

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        authV4WebView = AuthV4WebView(activity, url, postData, SCHEME, host,
            AuthV4WebView.CloseButtonType.TYPE_NORMAL,
            object : AuthV4WebView.AuthV4WebViewListener {
                override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                    val errorMessage = "[$apiName] webView Error : errorCode : $errorCode description : $description"
                    LoggerImpl.w(AuthV4.TAG, errorMessage)
                    AuthV4Impl.onSignInFinish(ResultAPI(-5, ResultAPI.Code.AuthV4WebviewDialogError, errorMessage), null, fApiName, listener)
                    activity.finish()
                }

                override fun onWebViewFinish(select: String?) {
                    LoggerImpl.d(AuthV4.TAG, "[$apiName] webView finish: $select")
                    onAnswer(select?.let { Uri.parse(it) }?.takeIf { it.scheme == SCHEME && it.host == host }, select)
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
    }
}
