/*
 * Receives Android activity callbacks and SDK events (initialization and setup finished, sign-in,
 * sign-out, reset) and passes each one to the auth, social, push and platform helper components in
 * a fixed order. A weak reference to the most recently created activity and a one-time flag are
 * shared between onCreate and the process-wide crash handler that onCreate installs. Push is
 * initialized after initialization finishes. After setup finishes, it is initialized only when the
 * under-13 age gate check fails. The network callback is unregistered whenever any activity is
 * destroyed.
 */
package com.galvivo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.os.Process

import com.galvivo.auth.AuthImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.module.interfaces.HiveAnalytics
import com.galvivo.platformhelper.PlatformHelperImpl
import com.galvivo.push.PushImpl
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util
import java.lang.ref.WeakReference
import kotlin.system.exitProcess

internal object HiveSdkLifecycle : OnActivityLifecycle(), HiveLifecycle.HiveLifecycleListener {

    /**
     * Weak so that keeping the last created activity for the crash handler does not stop a
     * destroyed activity from being collected; when get() returns null the analytics pause is
     * skipped.
     */
    private var crashActivity: WeakReference<Activity>? = null
    /**
     * Set on the first onCreate only, so later activity creations do not wrap the crash handler
     * again inside its own wrapper.
     */
    private var crashHandlerInstalled = false

    /**
     * Every handler receives the result in turn, whether or not an earlier one recognised the
     * request code; the provider adapters are not given the activity.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        AuthImpl.onActivityResult(activity, requestCode, resultCode, data)
        PlatformHelperImpl.onActivityResult(activity, requestCode, resultCode, data)
        AuthV4ProviderAdapter.onActivityResult(requestCode, resultCode, data)
        SocialV4ProviderAdapter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        Util.setOnSystemUiVisibilityChangeListener(activity.window?.decorView)

        // Overwritten on each onCreate, so the context always points at the latest created
        // activity.
        Configuration.context = activity

        PushImpl.onCreate(activity, savedInstanceState)
        AuthV4ProviderAdapter.onActivityCreated(activity, savedInstanceState)
        SocialV4ProviderAdapter.onActivityCreated(activity, savedInstanceState)

        // Refreshed before the early return so that every onCreate, not only the first, changes
        // which activity a crash pauses.
        crashActivity = WeakReference(activity)
        if (crashHandlerInstalled) return
        crashHandlerInstalled = true

        // Captured before replacing it. The wrapper is installed once, on the first onCreate,
        // and delegates to the handler that was installed at that moment.
        val defaultUnCaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Gives the analytics module, if loaded, a pause for the most recently created activity
        // before the crash is handed on.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            HiveModuleManager.getHiveModule(HiveAnalytics::class.java.name)?.let { module ->
                crashActivity?.get()?.let { current ->
                    (module as? HiveAnalytics)?.onPause(current)
                }
            }

            // With no earlier handler, the stack trace is printed and the process kills itself;
            // exitProcess(0) follows killProcess in case the call returns.
            if (defaultUnCaughtExceptionHandler != null) {
                defaultUnCaughtExceptionHandler.uncaughtException(t, e)
            } else {
                e.printStackTrace()
                Process.killProcess(Process.myPid())
                exitProcess(0)
            }
        }
    }

    override fun onDestroy(activity: Activity) {
        PushImpl.onDestroy(activity)
        AuthV4ProviderAdapter.onActivityDestroyed()
        SocialV4ProviderAdapter.onActivityDestroyed()

        // Runs on every activity destroy, not only when the last activity goes away.
        HiveLifecycle.unregisterNetworkCallback()
    }

    override fun onInitializeFinished() {
        ConfigurationImpl.useHercules
        // Push is started with the account last recorded by HiveLifecycle once initialization
        // finishes.
        PushImpl.initialize(HiveLifecycle.recentHiveAccount)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        AuthV4ProviderAdapter.onActivityNewIntent(intent)
        SocialV4ProviderAdapter.onActivityNewIntent(intent)
        PushImpl.onNewIntent(activity, intent)
    }

    override fun onPause(activity: Activity) {
        PushImpl.onPause(activity)
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        AuthImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
        PlatformHelperImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    /**
     * Only the two auth implementations are reset; push and the provider adapters keep their
     * state.
     */
    override fun onReset() {
        AuthImpl.memoryReset()
        AuthV4Impl.memoryReset()
    }

    override fun onResume(activity: Activity) {
        // AdsId 초기화
        HiveModuleManager.getHiveModule(GoogleBase::class.java.name)?.let { module ->
            val google = (module as? GoogleBase)
            // Requested on every resume where a GoogleBase module is loaded; if the module is not
            // a GoogleBase the cast yields null and nothing is requested. The callback hands both
            // values to Android.updateAdvertisingId.
            google?.getAdvertisingClientInfo(activity) { advertising_id, is_limit_ad_tracking_enabled ->
                Android.updateAdvertisingId(advertising_id, is_limit_ad_tracking_enabled)
            }
        }

        AuthV4ProviderAdapter.onActivityResumed(activity)
        SocialV4ProviderAdapter.onActivityResumed(activity)
        PushImpl.onResume(activity)
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        AuthV4ProviderAdapter.onActivitySaveInstanceState(outState)
        SocialV4ProviderAdapter.onActivitySaveInstanceState(outState)
    }

    override fun onSetupFinished() {
        ConfigurationImpl.useHercules
        // After setup, push is initialized only when the age gate check for "deviceToken" returns
        // false.
        if (!ConfigurationImpl.getAgeGateU13("deviceToken")) {
            PushImpl.initialize(HiveLifecycle.recentHiveAccount)
        }
    }

    override fun onSignIn(hiveAccount: HiveLifecycle.HiveAccount) {
        PushImpl.onLogin()
    }

    override fun onSignOut() {
        PushImpl.onLogout()
    }

    override fun onStart(activity: Activity) {
        AuthImpl.onStart(activity)
        AuthV4Impl.onStart(activity)
        AuthV4ProviderAdapter.onActivityStarted()
        SocialV4ProviderAdapter.onActivityStarted()
        PushImpl.onStart(activity)
    }

    override fun onStop(activity: Activity) {
        AuthImpl.onStop(activity)
        AuthV4Impl.onStop(activity)
        AuthV4ProviderAdapter.onActivityStopped()
        SocialV4ProviderAdapter.onActivityStopped()
        PushImpl.onStop(activity)
    }

    /**
     * These callbacks are accepted but forward nothing to any component.
     */
    override fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {
    }

    override fun onMultiWindowModeChanged(activity: Activity, isInMultiWindowMode: Boolean, newConfig: android.content.res.Configuration) {
    }

    override fun onRestart(activity: Activity) {
    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
    }

    override fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {
    }
}
