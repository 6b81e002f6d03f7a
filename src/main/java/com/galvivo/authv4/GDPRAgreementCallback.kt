package com.galvivo.authv4

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.GetPolicy
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

/**
 * Answer of the GDPR policy check at sign-in. When the policy applies to the player, its page is
 * shown and callback runs once the page closes; otherwise (or when the check failed) callback
 * runs at once, so sign-in is never held up by the check.
 */
internal class GDPRAgreementCallback(private val callback: () -> Unit) : (ResultAPI, GetPolicy) -> Unit {
    override fun invoke(resultApi: ResultAPI, getPolicy: GetPolicy) {
        val response = getPolicy.response
        LoggerImpl.i(AuthV4.TAG, "[GDPR] $resultApi, is_policy: ${resultApi.isSuccess && response.isPolicy}")
        if (resultApi.isFailure || !response.isPolicy || response.url.isBlank()) {
            callback()
            return
        }
        val intent = Intent().apply { putExtra("hive_ui_clear_background", true) }
        AuthV4Impl.mainLooperHandler.post {
            HiveUiActivity.launch(HiveActivity.recentActivity, intent, GDPRPolicyLifecycle(response.url, callback))
        }
    }

    private class GDPRPolicyLifecycle(private val url: String, private val callback: () -> Unit) : OnActivityLifecycle() {
        lateinit var policyView: AuthV4WebView

        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
            super.onCreate(activity, savedInstanceState)
            policyView = AuthV4WebView(activity, url, buttonType = AuthV4WebView.CloseButtonType.TYPE_THEME,
                onPostWebViewListener = object : AuthV4WebView.AuthV4WebViewListener {
                    override fun onWebViewFinish(scheme: String?) = finish(activity)

                    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                        LoggerImpl.w(AuthV4.TAG, "[GDPR] policy page error $errorCode: $description")
                        finish(activity)
                    }
                })
            policyView.show()
        }

        private fun finish(activity: Activity) {
            activity.finish()
            callback()
        }

        override fun onBackPressed(): Boolean = policyView.onBackPressed()

        override fun onDestroy(activity: Activity) {
            if (!isCalledFinish()) {
                policyView.dismiss()
            }
            super.onDestroy(activity)
        }
    }
}
