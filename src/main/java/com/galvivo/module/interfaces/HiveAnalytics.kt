package com.galvivo.module.interfaces

import android.app.Activity
import com.galvivo.module.HiveModule

/**
 * Analytics module, registered by AnalyticsInitializer (AnalyticsImpl).
 */
interface HiveAnalytics : HiveModule {
    override fun getHiveModuleName(): String = HiveAnalytics::class.java.name
    override fun getVersionInfo(): Map<String, String> = HashMap()

    /**
     * Keeps the logs not yet sent, so they survive the activity pausing or the process dying.
     */
    fun onPause(activity: Activity)
}
