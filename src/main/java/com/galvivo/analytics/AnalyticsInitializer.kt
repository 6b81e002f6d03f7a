/*
 * Jetpack App Startup initializer that registers AnalyticsImpl with the module manager once the
 * listed core and base Hive initializers have been created.
 */
package com.galvivo.analytics

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

internal class AnalyticsInitializer : Initializer<AnalyticsInitializer> {

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // Startup creates these before this one.
        return listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
    }

    override fun create(context: Context): AnalyticsInitializer {
        HiveModuleManager.discover(AnalyticsImpl)
        return this@AnalyticsInitializer
    }
}
