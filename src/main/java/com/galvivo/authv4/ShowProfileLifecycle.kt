/*
 * Hosts a profile web page for one player inside an activity and reports the outcome to an
 * AuthV4ShowProfileListener. onCreate builds and shows the AuthV4WebView, back presses go to it,
 * and onDestroy dismisses it unless finish was already called. A load error or the page closing
 * finishes the activity. Results reach the listener through AuthV4Impl.mainLooperHandler. The
 * exception is when the shown player is the signed-in one, where AuthV4Impl.getProfile is called
 * with a ProfileCallback instead.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.OnActivityLifecycle
import java.util.ArrayList

internal class ShowProfileLifecycle (private val targetPlayerId: Long, private val postData: String, private val playerInfo: AuthV4.PlayerInfo,
                                                       private val fApiName: String,
                                                       private val listener: AuthV4.AuthV4ShowProfileListener
        ):OnActivityLifecycle() {
    /**
     * Set only in onCreate, so calling onBackPressed or onDestroy before it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var authV4WebView : AuthV4WebView
    override fun onBackPressed(): Boolean {
        return authV4WebView.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // The page URL is UrlManager.ProfileWeb.view, a slash and the target id, so id 42 gives
        // view + "/42"; the close button uses the theme style.
        authV4WebView = AuthV4WebView(activity, UrlManager.ProfileWeb.view + "/" + targetPlayerId,
            postData, "", "", AuthV4WebView.CloseButtonType.TYPE_THEME,
            object : AuthV4WebView.AuthV4WebViewListener {
                override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                    val errorMessage = "[showProfile] webView Error : errorCode : $errorCode decsription : $description failingURL : $failingUrl"
                    LoggerImpl.dL(AuthV4.TAG, errorMessage)
                    LoggerImpl.dR(AuthV4.TAG, "[showProfile] webView Error : errorCode : $errorCode decsription : $description failingURL")
                    // Every web view error becomes errorCode -5 with AuthV4WebviewDialogError,
                    // using the full message, failing URL included, as text.
                    val result = ResultAPI(
                        -5,
                        ResultAPI.Code.AuthV4WebviewDialogError,
                        errorMessage
                    )
                    // The listener call is queued on the main looper handler rather than made
                    // here, and activity.finish() is invoked right after the post.
                    AuthV4Impl.mainLooperHandler.post {
                        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
                        listener.onAuthV4ShowProfile(result)
                    }
                    activity.finish()
                }

                override fun onWebViewFinish(select: String?) {
                    val profileInfo = "[showProfile] webView finish: $select"
                    LoggerImpl.d(AuthV4.TAG, profileInfo)
                    // The check is against the player captured at construction. Any other player's
                    // profile is reported as Success, and select appears only inside that message.
                    if(playerInfo.playerId == targetPlayerId) {
                        val targetPlayerIdList = ArrayList<Long>()
                        targetPlayerIdList.add(targetPlayerId)
                        // 본인의 프로필을 변경한경우 서버로 요청하여 최신의 프로필 정보를 받는다.
                        AuthV4Impl.getProfile(targetPlayerIdList,
                            ProfileCallback(profileInfo, fApiName, listener)
                        )
                    } else {
                        val result = ResultAPI(
                            0,
                            ResultAPI.Code.Success, profileInfo)
                        AuthV4Impl.mainLooperHandler.post {
                            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
                            listener.onAuthV4ShowProfile(result)
                        }
                    }
                    // Runs in both branches; for the own profile the listener is reached later
                    // through ProfileCallback, after the activity has already been
                    // asked to finish.
                    activity.finish()
                }
            })
        authV4WebView.show()
    }

    override fun onDestroy(activity: Activity) {
        // Both web view callbacks call activity.finish(), so the web view is dismissed here only
        // when the activity ends without them.
        if (!isCalledFinish())
            authV4WebView.dismiss()
        super.onDestroy(activity)
    }

}
