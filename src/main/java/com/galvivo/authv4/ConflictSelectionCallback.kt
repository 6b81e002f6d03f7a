package com.galvivo.authv4

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.OnActivityLifecycle

/**
 * Hosts the conflict selection page of showConflictSelection, posting postData (its view_id and
 * the players' data). The page answers with hive://selectconflict?player_id=<chosen player id>;
 * that choice goes on through selectConflict. Closing the page (no answer) or any other hive
 * scheme cancels: the conflicting provider is logged out and the conflict dropped. A page error
 * fails (-5) and keeps the conflict for another try.
 */
internal class ConflictSelectionCallback(
    private val postData: String,
    private val conflictProviderType: AuthV4.ProviderType,
    private val listener: AuthV4.AuthV4SignInListener,
    private val fApiName: String
) : OnActivityLifecycle() {

    lateinit var authV4WebView: AuthV4WebView

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        authV4WebView = AuthV4WebView(activity, UrlManager.AuthV4Web.selectConflict, postData, SCHEME, HOST,
            AuthV4WebView.CloseButtonType.TYPE_NORMAL,
            object : AuthV4WebView.AuthV4WebViewListener {
                override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                    val errorMessage = "[showConflictSelection] webView Error : errorCode : $errorCode description : $description"
                    LoggerImpl.w(AuthV4.TAG, errorMessage)
                    AuthV4Impl.onSignInFinish(ResultAPI(-5, ResultAPI.Code.AuthV4WebviewDialogError, errorMessage), null, fApiName, listener)
                    activity.finish()
                }

                override fun onWebViewFinish(select: String?) {
                    LoggerImpl.d(AuthV4.TAG, "[showConflictSelection] webView finish: $select")
                    val uri = select?.let { Uri.parse(it) }
                    val selectedPlayerId = uri?.takeIf { it.scheme == SCHEME && it.host == HOST }
                        ?.getQueryParameter("player_id")?.toLongOrNull()
                    when {
                        selectedPlayerId != null -> {
                            // showConflictSelection holds the sign-in flag for the page;
                            // selectConflict takes it again.
                            AuthV4Impl.isInProgressSign = false
                            AuthV4Impl.selectConflict(selectedPlayerId, listener)
                        }
                        select.isNullOrBlank() -> logoutConflictProvider(WebViewSelectCancelLogoutListener(conflictProviderType, fApiName, listener))
                        else -> logoutConflictProvider(WebViewSchemeCancelLogoutListener(conflictProviderType, fApiName, listener))
                    }
                    activity.finish()
                }
            })
        authV4WebView.show()
    }

    private fun logoutConflictProvider(logoutListener: AuthV4ProviderAdapter.ProviderLogoutListener) {
        AuthV4ProviderAdapter.getInstance(conflictProviderType)?.logout(logoutListener)
            ?: logoutListener.onProviderLogoutListener(ResultAPI())
    }

    override fun onBackPressed(): Boolean = authV4WebView.onBackPressed()

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish())
            authV4WebView.dismiss()
        super.onDestroy(activity)
    }

    private companion object {
        const val SCHEME = "hive"
        const val HOST = "selectconflict"
    }
}
