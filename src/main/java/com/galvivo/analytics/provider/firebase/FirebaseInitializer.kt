/*
 * Works as an AndroidX App Startup initializer. It registers itself with HiveModuleManager and
 * forces AnalyticsProviderFirebase to be created once its dependencies have run. As a module, it
 * hands out that provider object and reports version strings for the module and the Firebase
 * Analytics library.
 */
package com.galvivo.analytics.provider.firebase

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.Configuration
import com.galvivo.analytics.AnalyticsModule
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.analytics.ProviderFirebase
import java.util.Properties

class FirebaseInitializer : Initializer<FirebaseInitializer>, ProviderFirebase, AnalyticsModule {
    override fun create(context: Context): FirebaseInitializer {
        // discover runs before the provider object is touched.
        HiveModuleManager.discover(this)
        // Touch the provider object so it is initialized here.
        AnalyticsProviderFirebase
        return this
    }

    /**
     * App Startup runs these initializers before create.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return mutableListOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java
        )
    }

    override fun getProviderModuleInstance(): AnalyticsProviderAdapter {
        return AnalyticsProviderFirebase
    }



    override fun getHiveModuleName(): String {
        return super<ProviderFirebase>.getHiveModuleName()
    }



    /**
     * The fixed module entry is always present. The library version is read from a properties
     * resource on the classpath. If loading fails for any reason, runCatching swallows the error
     * and the map keeps only the fixed entry.
     */
    override fun getVersionInfo(): MutableMap<String, String> {
        return hashMapOf<String, String>().apply {
            put(ModuleCheckName.hive_Analytics_Firebase, "24.3.0")

            runCatching {
                val properties = Properties()
                Configuration.context.classLoader.getResourceAsStream("firebase-analytics.properties").use {
                    properties.load(it)
                }
                put(
                    ModuleCheckName.firebase_Analytics,
                    properties.getProperty("version")
                )

            }
        }
    }
}
