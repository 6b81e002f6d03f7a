package com.galvivo.iapv4

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.HiveActivity
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

/**
 * App Startup step of the IAP v4 module: registers IapV4Impl and lets it follow the activity's
 * lifecycle. Market modules and the repayment module start after it.
 */
class IapV4Initializer : Initializer<IapV4Initializer> {

    override fun create(context: Context): IapV4Initializer {
        HiveModuleManager.discover(IapV4Impl)
        HiveActivity.registerHiveActivityLifecycleListeners(IapV4Impl.activityLifecycle)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
}
