/*
 * App Startup initializer that runs after HiveCoreInitializer and HiveInitializer. Its create step
 * passes a new HiveModuleInAppUpdate to HiveModuleManager.discover and returns itself as the
 * startup result.
 */
package com.galvivo.authv4.google.inappupdate

import android.content.Context

import androidx.startup.Initializer

import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

class InAppUpdateInitializer : Initializer<InAppUpdateInitializer> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java
        )
    }

    override fun create(context: Context): InAppUpdateInitializer {
        HiveModuleManager.discover(HiveModuleInAppUpdate())
        return this
    }
}
