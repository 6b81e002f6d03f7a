/*
 * Runs the first, synchronous part of auth initialization inside a cancellable suspension and
 * resumes with -99 when it stops early or 0 once the work is started. There are three early stops:
 * AuthV4 is already set up, an initialize is already running, or the XML configuration cannot be
 * parsed. Each one posts onInitializeFail to the main looper. The final outcome reaches
 * initializeListener only through AuthImpl.internalAuthInitializeListener, which is installed
 * here. That listener also clears the isInProgressInitialize and isInProgressInitializeV1 flags,
 * which this function sets. An install-referrer request is sent as well, but only while the stored
 * "auth.is_sent_referrer" property equals "false".
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.NetworkSessionDelimiter
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.protocol.activeuser.Referrer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

suspend fun initializeSettings(initializeListener: Auth.AuthInitializeListener?, engagementListener: HiveUserEngagement.UserEngagementListener?) =
    suspendCancellableCoroutine<Int> {continuation ->

        LoggerImpl.i(Auth.TAG, "initializeSettings")

        if (AuthV4Impl.isSetup) {
            // The failure is posted, so initializeListener hears about it on the main thread after
            // this function has already resumed with -99. The in-progress flag has not been set
            // yet, so nothing needs resetting.
            Handler(Looper.getMainLooper()).post {
                AuthImpl.onInitializeFail(-99, "AuthV4", initializeListener)
            }

            if (continuation.isActive) {
                continuation.resume(-99)
            }

            return@suspendCancellableCoroutine
        }

        // The flag stays true from the assignment below until the internal listener or the
        // configuration-failure branch clears it. Any second call inside that window ends here.
        // This branch leaves the flag alone because the running call owns it.
        if (AuthImpl.isInProgressInitialize) {
            Handler(Looper.getMainLooper()).post {
                AuthImpl.onInitializeFail(-99, "ALREADY_RUNNING", initializeListener)
            }

            if (continuation.isActive) {
                continuation.resume(-99)
            }

            return@suspendCancellableCoroutine
        }

        // From here on, every exit must clear this flag or later calls are refused with
        // ALREADY_RUNNING. The configuration-failure branch clears it directly, and every other
        // path relies on the internal listener.
        AuthImpl.isInProgressInitialize = true
        NetworkSessionDelimiter.reset()

        // The caller name is captured now because the internal listener runs later, on a different
        // stack. It becomes the success method name for analytics and appears in the hash-key
        // retry log.
        val caller = LoggerImpl.getCallMethodName(2)
        val sb = StringBuffer()
        sb.append("\n=== SDK Version ===\n")
        sb.append("HIVE SDK=" + Configuration.hiveSDKVersion)
        sb.append("\n=== SDK Version ===\n\n\n")
        LoggerImpl.d(Auth.TAG, sb.toString())

        // UserEngagement 처리
        engagementListener?.let {
            // This step is skipped silently when no module is registered or the module is not a
            // HiveUserEngagement, because the safe cast yields null.
            val engagementModule = HiveModuleManager.getHiveModule(HiveUserEngagement::class.java.getName())
            val engagement = engagementModule as? HiveUserEngagement
            engagement?.setEngagementListener(it)
        }

        // Configuration 처리
        if (!ConfigurationImpl.parseXmlConfigurationFile()) {
            // Both flags are cleared before reporting, so a later initialize call is not rejected
            // as already running.
            AuthImpl.isInProgressInitialize = false
            AuthImpl.isInProgressInitializeV1 = false

            Handler(Looper.getMainLooper()).post{
                val errorMessage =
                    "please insert com.hiveCore/raw/configuration.xml\n 다음 경로에 configuration.xml 파일을 넣어주시죠.\n insert com.hiveCore/raw/configuration.xml"
                AuthImpl.onInitializeFail(-99, errorMessage, initializeListener)
            }

            if (continuation.isActive) {
                continuation.resume(-99)
            }

            return@suspendCancellableCoroutine
        }


        // Advertising ID 처리
        val advertisingId = Android.getAdvertisingId()
        val buffer = StringBuffer()
        buffer.append("\n=== Advertising ID in initialize ===\n")
        if (advertisingId != null) buffer.append(advertisingId)
        else buffer.append("It could not obtained Advertising Id from com.galvivo.base.Android.getAdvertisingId()")
        buffer.append("\n=== Advertising ID ===\n\n")
        LoggerImpl.dL(buffer.toString())
        Android.isEmulator()

        // RemoteLogger 처리
        RemoteLoggerV2.discardStackedLog()

        // The listener is installed before the referrer request and before the coroutine resumes.
        // It launches in a fresh Main scope with its own Job, so cancelling the suspended caller
        // does not cancel it. Both in-progress flags are cleared first, whatever the result.
        AuthImpl.internalAuthInitializeListener = Auth.AuthInitializeListener { result, authInitResult ->
            CoroutineScope(Dispatchers.Main + Job()).launch {

                AuthImpl.isInProgressInitialize = false
                AuthImpl.isInProgressInitializeV1 = false

                if (result.isSuccess) {
                    AuthLog.sInitizlizeSuccessMethodName = caller

                    if (initializeListener != null) {
                        // The app's success listener is posted, so setLogSuccess, the silent login
                        // and checkMaintenance below run before it. Any exception it throws is
                        // only logged and sent to error analytics.
                        Handler(Looper.getMainLooper()).post {
                            try {
                                initializeListener.onAuthInitialize(result, authInitResult)
                            } catch (e: Exception) {
                                LoggerImpl.wL(Auth.TAG, "initialize failed analytics success : $e")
                                AuthLog.errorAnalytics(AuthLog.sInitizlizeSuccessMethodName, e.message)
                            }
                        }
                    }

                    // silent login
                    AuthImpl.setLogSuccess(true)
                    if (Setting.useSilentLogin) {
                        LoggerImpl.d(Auth.TAG, "initialize, useSilentLogin : " + Setting.useSilentLogin)
                        AuthImpl.doBackKeyLogin(false)
                    } else {
                        LoggerImpl.d(Auth.TAG, "initialize, useSilentLogin : " + Setting.useSilentLogin)
                    }
                    AuthImpl.checkMaintenance()
                } else {
                    // 최초 재 시도 : 해쉬키를 전송하지 못했을 경우, 인증 패킷에 해쉬키를 다시 전송한다.
                    if (result.code == ResultAPI.Code.NetworkErrorInvaildHashKey && AuthImpl.rehashPacketInvalideHashKey) {
                        val message = result.message
                        LoggerImpl.wR(Auth.TAG, "[RETRY][INITIALIZE]NetworkErrorInvaildHashKey. fApiName : $caller, message = $message")

                        LoggerImpl.setHiveWarningLog("[INVALID_HASHKEY]request initialize()")
                        LoggerImpl.setHiveWarningLog("[INVALID_HASHKEY_RESPONSE]$message")
                        LoggerImpl.setHiveErrorLog("[INVALID_HASHKEY]$message")
                        AuthImpl.rehashPacketInvalideHashKey = false // 너무 자주 수행 되면 곤란.
                        val activity: Activity? = Activities.getTopActivity()
                        // The retry needs a live top activity and passes the same
                        // initializeListener along. If there is no such activity, the failure goes
                        // straight to the listener.
                        if (activity != null && activity.isFinishing() == false) {
                            AuthImpl.initialize(activity, null, true, initializeListener)
                        } else {
                            initializeListener?.onAuthInitialize(result, authInitResult)
                        }
                    } else {
                        // Error analytics are sent only in debug mode or at the REAL setting
                        // level. The warning log below is written in every case.
                        if (Setting.debug || Setting.getLevel() == Setting.Level.REAL) AuthLog.errorAnalytics(
                            Auth.INTERNAL_API_INITIALIZE,
                            result.message
                        )
                        LoggerImpl.wR(
                            Auth.TAG,
                            "[Initialize] Network Error : " + result.errorCode + ", msg : " + result.message
                        )

                        // Unlike the success path, the failure path calls the listener directly on
                        // the Main coroutine without posting it.
                        initializeListener?.onAuthInitialize(result, authInitResult)
                    }
                }
            }
        }

        val value = java.lang.String.format("[API_CALL] ===  %s() ===\nlistener = %s", "Auth.initialize()", initializeListener)
        LoggerImpl.i(Auth.TAG, value)

        // The string must match "false" exactly. Any other stored value, including "true", skips
        // the referrer request.
        if ("false" == Property.INSTANCE.getValue("auth.is_sent_referrer")) {
            val onReferrerListener = Referrer { isSuccess, isNewInstall, isSentInstall, serverResponseTimeMillis, debugMessage, response ->
                val isSave = true
                if (isSuccess) {
                    LoggerImpl.dL("install Referrer")
                    LoggerImpl.dL("single Install Referrer success. isSave= $isSave, isSentInstall= $isSentInstall, response = $response")
                    LoggerImpl.dL("installreferrer" + " : " + "auth.lua.sendInstallReferrer" + " : " + true)
                    // Storing "true" makes later initializations skip the referrer request. The
                    // failure branch stores "false", so the next initialize tries again. Only the
                    // success path passes the server response time as maxWaitTime.
                    Property.INSTANCE.setValue("auth.is_sent_referrer", "true")
                    Callbacks.callCallback(maxWaitTime = serverResponseTimeMillis)
                } else {
                    LoggerImpl.wL("single Install Referrer failed. isSave= $isSave, isSentInstall= $isSentInstall, response= $response")
                    LoggerImpl.dL("installreferrer" + " : " + "auth.lua.sendInstallReferrer" + " : " + false)
                    Property.INSTANCE.setValue("auth.is_sent_referrer", "false")
                    Callbacks.callCallback()
                }

                // Stacked remote logs are discarded earlier in this function and sent only here,
                // after a referrer response arrives.
                RemoteLoggerV2.sendStackedLog()
            }
            AuthNetwork.ActiveUser.referrer(onReferrerListener)
        }

        // Resuming with 0 means initialization was started, not that it succeeded. The isActive
        // check avoids resuming a continuation that has already been cancelled.
        if (continuation.isActive) {
            continuation.resume(0)
        }

        return@suspendCancellableCoroutine
    }
