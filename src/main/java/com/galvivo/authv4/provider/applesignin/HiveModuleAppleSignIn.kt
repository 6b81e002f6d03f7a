/*
 * Builds the Apple authorization URL from a configured service id and fixed query parameters, then
 * shows it in a web view hosted by a HiveUiActivity. Control flows from login into
 * HiveUiActivity.launch. onCreate then builds AuthV4AppleSignInView with getAppleLoginUrl. When
 * the view finishes, handleScheme pulls the authorization code from the redirect URL and hands it
 * to the caller's listener. The listener gets null on a web view error, a blank scheme, a host
 * mismatch or a parse failure, and the activity is finished after each web view callback.
 */
package com.galvivo.authv4.provider.applesignin

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.galvivo.authv4.webviewflow.AuthV4AppleSignInView
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

import java.net.URLEncoder
import java.util.HashMap

import org.json.JSONObject

internal class HiveModuleAppleSignIn : ProviderAppleSignIn {
    private val keyAppleSignInServiceId: String = "@serviceid"
    /**
     * Read from config on first access only; a missing key yields an empty string, which makes
     * getAppleLoginUrl return an empty URL.
     */
    override val appleSignInServiceId: String by lazy {
        getProviderFromHiveConfig().optString(keyAppleSignInServiceId, "")
    }

    private val redirectScheme: String = "https"
    private val redirectHost: String = "www.sdk-login.example"

    // Parameter - Apple 로그인 URL
    private val appleSignInUrl: String = "https://appleid.apple.com/auth/authorize?"

    // Parameter - Apple 로그인 URL - client_id = appleSignInServiceId
    // Parameter - Apple 로그인 URL - nonce
    private val appleSignInUrlDefinedNonce: String = "xprodse8n21"

    // Parameter - Apple 로그인 URL -  redirect_uri
    override val appleSignInUrlDefinedRedirectUri: String = "$redirectScheme://$redirectHost"

    // Parameter - Apple 로그인 URL -  response_mode = query
    private val appleSignInUrlDefinedResponseMode: String = "query"

    // Parameter - Apple 로그인 URL -  response_type = code
    private val appleSignInUrlDefinedResponseType: String = "code"

    //region getAppleLoginUrl 에서 사용하는 함수들
    /**
     * Apple 로그인 페이지를 위한 URL 생성
     */
    private fun getAppleLoginUrl(): String {
        LoggerImpl.d("[HiveModuleAppleSignIn] getAppleLoginUrl")
    
        // With no service id no query is built, so the view receives an empty URL.
        if(TextUtils.isEmpty(appleSignInServiceId)) {
            LoggerImpl.w("[HiveModuleAppleSignIn] getAppleLoginUrl clientId is empty")
            return ""
        }

        val url: StringBuilder = StringBuilder()
        url.append(appleSignInUrl)
        url.append("client_id=$appleSignInServiceId")
        url.append("&nonce=$appleSignInUrlDefinedNonce")
        url.append("&redirect_uri=${URLEncoder.encode(appleSignInUrlDefinedRedirectUri, "UTF-8")}")
        url.append("&response_mode=$appleSignInUrlDefinedResponseMode")
        url.append("&response_type=$appleSignInUrlDefinedResponseType")
    
        return url.toString()
    }
    private fun getProviderFromHiveConfig(): JSONObject {
        // The provider section is looked up under the "signinwithapple" key; the service id is
        // read from it by key.
        return ConfigurationImpl.getProviderFromHiveConfig("signinwithapple")
    }
    //endregion getAppleLoginUrl 에서 사용하는 함수들

    //region webView 가 종료될 때, Scheme 이 반환되었을 때
    fun handleScheme(scheme: String?): String? {
        // The full scheme goes only to dL, while dR receives just its length.
        LoggerImpl.dL("[HiveModuleAppleSignIn] \nhandleScheme: $scheme\n")
        LoggerImpl.dR("[HiveModuleAppleSignIn] \nhandleScheme: ${scheme?.length}\n")
        
        // redirect_uri 에는 파라미터가 포함되며, 해당 URL 을 구문 분석해야합니다.
        return try {
            val returnedUri: Uri? = Uri.parse(scheme)
            returnedUri?.let {
                if (it.host == redirectHost) {
                    val code: String? = it.getQueryParameter("code")
                    code
                } else {
                    null
                }
            }
        } catch (error: Throwable) {
            null
        }
    }
    //endregion webView 가 종료될 때, Scheme 이 반환되었을 때

    override fun getVersionInfo(): Map<String, String>
        =
            HashMap<String, String>().apply {
                put(ModuleCheckName.hive_Authv4_Apple_Signin, "24.3.0")
            }

    /**
     * The listener receives either the authorization code or null; it is called from the web view
     * callbacks before the activity finishes.
     */
    override fun login(activity: Activity, listener: (scheme: String?) -> Unit) {
        HiveUiActivity.launch(activity, object : OnActivityLifecycle() {
            // Assigned in onCreate; onBackPressed and onDestroy read it, so they rely on onCreate
            // having run first.
            lateinit var authV4AppleSignInView: AuthV4AppleSignInView

            override fun onBackPressed(): Boolean {
                // Whether back is consumed is decided entirely by the sign-in view.
                return authV4AppleSignInView.onBackPressed()
            }

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                authV4AppleSignInView = AuthV4AppleSignInView(
                    activity = activity,
                    url = getAppleLoginUrl(),
                    scheme = redirectScheme,
                    host = redirectHost,
                    onPostWebViewListener = object : AuthV4WebView.AuthV4WebViewListener {
                        override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                            LoggerImpl.w("[HiveModuleAppleSignIn] webView Error : errorCode : $errorCode description : $description failingURL : $failingUrl")
                            // The caller is told of the failure before the hosting activity is
                            // closed.
                            listener(null)
                            activity.finish()
                        }

                        override fun onWebViewFinish(scheme: String?) {
                            if (scheme.isNullOrBlank()) {
                                LoggerImpl.w("[HiveModuleAppleSignIn] Login, fail to receive auth code")
                                listener(null)
                            } else {
                                LoggerImpl.d("[HiveModuleAppleSignIn] Login, receive auth code")
                                // A non-blank scheme can still yield null if its host differs or
                                // it has no code.
                                listener(handleScheme(scheme))
                            }
                            activity.finish()
                        }
                    }
                )
                authV4AppleSignInView.show()
            }

            override fun onDestroy(activity: Activity) {
                // The view is dismissed only when isCalledFinish() is false; the listener is not
                // called on this path.
                if (isCalledFinish().not()) {
                    authV4AppleSignInView.dismiss()
                }
                super.onDestroy(activity)
            }
        })
    }
}
