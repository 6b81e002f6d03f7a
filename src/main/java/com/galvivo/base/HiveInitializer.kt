package com.galvivo.base

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.HiveActivity
import com.galvivo.HiveSdkLifecycle
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.standalone.HiveLifecycle

/**
 * App Startup step of the SDK's base layer, after [HiveCoreInitializer]. Module initializers list
 * it among their dependencies, so the base helpers ([Android], [Property]) can be used once they
 * run. It registers the SDK's own lifecycle fan-out, [HiveSdkLifecycle], once per process.
 */
class HiveInitializer : Initializer<HiveInitializer> {

    override fun create(context: Context): HiveInitializer {
        HiveActivity.registerHiveActivityLifecycleListeners(HiveSdkLifecycle)
        HiveLifecycle.registerHiveLifecycleListeners(HiveSdkLifecycle)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(HiveCoreInitializer::class.java)
}
