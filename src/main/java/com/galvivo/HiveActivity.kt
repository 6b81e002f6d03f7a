/*
 * Relays a host activity's lifecycle calls to registered OnActivityLifecycle listeners and
 * remembers the most recent activity. The first onCreate for an Application applies the Hive style
 * and registers application-wide callbacks that switch concurrent-user analytics on and off.
 * attachBaseContext stores the application context the first time it runs. onCreate, onStart,
 * onRestart and onResume update recentActivity, so getRecentActivity throws until one of them has
 * run.
 */
package com.galvivo

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import androidx.emoji2.text.EmojiCompat
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource

object HiveActivity {
    /**
     * `mutableSetOf` keeps insertion order, so listeners are notified in the order they
     * registered, and a listener registered twice is held only once.
     */
    private val onActivityLifecycleList: MutableSet<OnActivityLifecycle> = mutableSetOf()

    /**
     * Compared by identity, so the callbacks are registered once per Application instance and not
     * on every onCreate.
     */
    private var lifecycleCallbacksApplication: Application? = null


    /**
     * HiveActivity.onCreate 에서 호출되는 함수로, Hive 스타일을 적용하기 위한 작업을 수행
     */
    @JvmStatic
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        Logger.d("[HiveActivity] onCreate")

        // Set before the style and listeners run, so that any listener reading recentActivity gets
        // this activity.
        recentActivity = activity
        // Passing true forces the Hive style to override attributes that the activity's theme
        // already defines.
        activity.theme.applyStyle(Resource.getHiveStyleId(activity), true)
        if (lifecycleCallbacksApplication !== activity.application) {
            lifecycleCallbacksApplication = activity.application
            activity.application.registerActivityLifecycleCallbacks(HiveActivityLifecycleCallbacks())
        }

        for (l in onActivityLifecycleList) {
            l.onCreate(activity, savedInstanceState)
        }

        // EmojiCompat is initialized only when the emoji2 library is available
        runCatching {
            EmojiCompat.EDITOR_INFO_METAVERSION_KEY
            EmojiCompat::class.java
        }.also {
            if (it.isSuccess) {
                EmojiCompat.init(activity.applicationContext)
            }
        }
    }

    /**
     * HiveActivity.attachBaseContext 에서 호출되는 함수
     * - applicationContext 를 어디서든 사용할 수 있도록 [HiveCoreInitializer.initContext] 에 설정
     */
    @JvmStatic
    fun attachBaseContext(newBase: Context): ContextWrapper {
        // Context Initialize
        HiveCoreInitializer.let {
            // Only the first context is kept, and later activities do not replace it.
            if (!it.isInitContextInitialized) {
                it.initContext = newBase.applicationContext
            }
        }

        // Returns a plain wrapper around newBase without changing its configuration.
        return ContextWrapper(newBase)
    }

    /**
     * HiveActivity 초기화 상태를 알려줌
     */
    @JvmStatic
    val isActivityInitialized: Boolean
        get() = this::recentActivity.isInitialized

    /**
     * HiveActivity.onDestroy 에서 호출되는 함수
     */
    @JvmStatic
    fun onDestroy(activity: Activity) {
        Logger.d("[HiveActivity] onDestroy")
        // recentActivity is not changed here, so it can still refer to this activity after it is
        // destroyed.
        for (l in onActivityLifecycleList) l.onDestroy(activity)
    }

    /**
     * HiveActivity.onResume 에서 호출되는 함수
     */
    @JvmStatic
    fun onResume(activity: Activity) {
        Logger.d("[HiveActivity] onResume")
        // Updated before notifying listeners, for the same reason as in onCreate.
        recentActivity = activity

        for (l in onActivityLifecycleList) l.onResume(activity)
    }

    /**
     * HiveActivity.onPause 에서 호출되는 함수
     */
    @JvmStatic
    fun onPause(activity: Activity) {
        Logger.d("[HiveActivity] onPause")
        for (l in onActivityLifecycleList) l.onPause(activity)
    }

    /**
     * HiveActivity.onStart 에서 호출되는 함수
     */
    @JvmStatic
    fun onStart(activity: Activity) {
        Logger.d("[HiveActivity] onStart")
        recentActivity = activity
        for (l in onActivityLifecycleList) l.onStart(activity)
    }

    /**
     * HiveActivity.onStop 에서 호출되는 함수
     */
    @JvmStatic
    fun onStop(activity: Activity) {
        Logger.d("[HiveActivity] onStop")
        for (l in onActivityLifecycleList) l.onStop(activity)
    }

    /**
     * HiveActivity.onRestart 에서 호출되는 함수
     */
    @JvmStatic
    fun onRestart(activity: Activity) {
        Logger.d("[HiveActivity] onRestart")
        recentActivity = activity
        for (l in onActivityLifecycleList) l.onRestart(activity)
    }

    /**
     * HiveActivity.onSaveInstanceState 에서 호출되는 함수
     */
    @JvmStatic
    fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        Logger.d("[HiveActivity] onSaveInstanceState")
        for (l in onActivityLifecycleList) l.onSaveInstanceState(activity, outState)
    }

    /**
     * HiveActivity.onRestoreInstanceState 에서 호출되는 함수
     */
    @JvmStatic
    fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        Logger.d("[HiveActivity] onRestoreInstanceState")
        for (l in onActivityLifecycleList) l.onRestoreInstanceState(activity, savedInstanceState, persistentState)
    }

    /**
     * HiveActivity.onConfigurationChanged 에서 호출되는 함수
     */
    @JvmStatic
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        Logger.d("[HiveActivity] onConfigurationChanged")
        for (l in onActivityLifecycleList) {
            l.onConfigurationChanged(activity, newConfig)
        }

        // Runs after every listener has seen the change, and sends device info again on each
        // configuration change.
        AnalyticsImpl.sendDeviceInfoLog()
    }

    /**
     * HiveActivity.onNewIntent 에서 호출되는 함수
     */
    @JvmStatic
    fun onNewIntent(activity: Activity, intent: Intent?) {
        Logger.d("[HiveActivity] onNewIntent")
        for (l in onActivityLifecycleList) l.onNewIntent(activity, intent)
    }

    /**
     * HiveActivity.onWindowFocusChanged 에서 호출되는 함수
     */
    @JvmStatic
    fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {
        Logger.d("[HiveActivity] onWindowFocusChanged")
        for (l in onActivityLifecycleList) l.onWindowFocusChanged(activity, hasFocus)
    }

    /**
     * HiveActivity.onMultiWindowModeChanged 에서 호출되는 함수
     */
    @JvmStatic
    fun onMultiWindowModeChanged(activity: Activity, isInMultiWindowMode: Boolean, newConfig: Configuration) {
        Logger.d("[HiveActivity] onMultiWindowModeChanged")
        for (l in onActivityLifecycleList) l.onMultiWindowModeChanged(activity, isInMultiWindowMode, newConfig)
    }

    /**
     * HiveActivity.onRequestPermissionsResult 에서 호출되는 함수
     */
    @JvmStatic
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Logger.d("[HiveActivity] onRequestPermissionsResult")
        for (l in onActivityLifecycleList) l.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    /**
     * HiveActivity.onActivityResult 에서 호출되는 함수
     */
    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d("[HiveActivity] onActivityResult")
        for (l in onActivityLifecycleList) l.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * ActivityLifecycle 의 [onActivityStarted], [onActivityStopped] 함수를 사용하기 위해서 필요
     */
    private class HiveActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {}
        /**
         * Called for every started activity in the application, not just Hive-hosted ones.
         */
        override fun onActivityStarted(activity: Activity) { AnalyticsImpl.activateConCurrentUserLog() }
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) { // deactivate unless the app process is still in the foreground
            // getMyMemoryState fills `info` for this process. When moving from activity A to
            // activity B in the same app, A stops after B has started, so the process is still
            // foreground and logging stays active.
            val info = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(info)
            if (info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                AnalyticsImpl.deactivateConcurrentUserLog()
            }
        }
    }

    /**
     * HiveActivity-Core 간 이벤트 전달을 위한 리스너 설정
     *
     * 콜백 설정 후, 제거를 위해서 [unregisterHiveActivityLifecycleListeners] 함수를 반드시 호출해야 함
     */
    @JvmStatic
    fun registerHiveActivityLifecycleListeners(listener: OnActivityLifecycle) {
        // Adding a listener that is already registered has no effect.
        onActivityLifecycleList.add(listener)
    }

    /**
     * HiveActivity-Core 간 이벤트 전달을 위한 리스너 삭제
     */
    @JvmStatic
    fun unregisterHiveActivityLifecycleListeners(listener: OnActivityLifecycle) {
        // Removing a listener that is not registered is a no-op.
        onActivityLifecycleList.remove(listener)
    }

    /**
     * The JVM name is changed because the property's default getter would clash with the explicit
     * getRecentActivity() below.
     */
    @get:JvmName("recentActivityValue")
    lateinit var recentActivity: Activity

    /**
     * Throws UninitializedPropertyAccessException if called before onCreate, onStart, onRestart or
     * onResume has run.
     */
    fun getRecentActivity(): Activity = recentActivity
}
