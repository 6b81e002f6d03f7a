package com.galvivo.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle

/**
 * Receives the lifecycle of an activity: the host activity's through HiveActivity, or a
 * HiveUiActivity's own. Every callback does nothing unless overridden.
 *
 * HiveUiActivity marks its listener with setCalledFinish before it finishes and with setRecreated
 * before it is recreated, so onDestroy can tell those apart from an unexpected destroy.
 */
abstract class OnActivityLifecycle {
    private var calledFinish = false
    private var recreated = false

    /**
     * The same flags as isCalledFinish() and isRecreated(), for callers that read them as
     * properties.
     */
    val isCalledFinish: Boolean
        @JvmName("calledFinishFlag") get() = calledFinish
    val isRecreated: Boolean
        @JvmName("recreatedFlag") get() = recreated

    fun isCalledFinish(): Boolean = calledFinish

    fun setCalledFinish(calledFinish: Boolean) {
        this.calledFinish = calledFinish
    }

    fun isRecreated(): Boolean = recreated

    fun setRecreated(recreated: Boolean) {
        this.recreated = recreated
    }

    open fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}
    open fun onStart(activity: Activity) {}
    open fun onRestart(activity: Activity) {}
    open fun onResume(activity: Activity) {}
    open fun onPause(activity: Activity) {}
    open fun onStop(activity: Activity) {}
    open fun onDestroy(activity: Activity) {}
    open fun onSaveInstanceState(activity: Activity, outState: Bundle) {}
    open fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?, persistentState: PersistableBundle?) {}
    open fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {}
    open fun onNewIntent(activity: Activity, intent: Intent?) {}
    open fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {}
    open fun onMultiWindowModeChanged(activity: Activity, isInMultiWindowMode: Boolean, newConfig: Configuration) {}
    open fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * Returns true when the back press was handled; on false the activity handles it itself.
     */
    open fun onBackPressed(): Boolean = false
}
