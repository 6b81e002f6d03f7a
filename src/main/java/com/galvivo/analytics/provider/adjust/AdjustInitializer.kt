/*
 * Connects the Adjust provider to app startup through androidx.startup. create registers this
 * initializer with HiveModuleManager and forces AnalyticsProviderAdjust to be constructed, which
 * places it in the shared provider map; dependencies makes this run after the two core
 * initializers. getProviderModuleInstance hands that same object to AnalyticsModule, and
 * getVersionInfo reports the module version and the Adjust SDK versions.
 */
package com.galvivo.analytics.provider.adjust

import android.content.Context
import androidx.startup.Initializer
import com.adjust.sdk.Adjust
import com.adjust.sdk.sig.Signer
import com.galvivo.analytics.AnalyticsModule
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.analytics.ProviderAdjust

class AdjustInitializer : Initializer<AdjustInitializer>, ProviderAdjust, AnalyticsProviderModule {
    override fun create(context: Context): AdjustInitializer {
        HiveModuleManager.discover(this)

        // Touch the object so it is created and registers itself as a provider
        AnalyticsProviderAdjust
        return this
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return mutableListOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java
        )
    }

    override fun getProviderModuleInstance(): AnalyticsProviderAdapter {
        return AnalyticsProviderAdjust
    }

    /**
     * The module version is a fixed string; each SDK entry is added only if its call succeeds,
     * because runCatching drops any failure and leaves that key absent.
     */
    override fun getVersionInfo(): MutableMap<String, String> {
        return HashMap<String, String>().apply {
            put(ModuleCheckName.hive_Analytics_Adjust, "24.3.0")

            runCatching {
                this[ModuleCheckName.adjust_Sdk] = Adjust.getSdkVersion()
            }

            runCatching {
                this[ModuleCheckName.adjust_Android_Signature] = Signer.getVersion()
            }
        }
    }
}

/**
 * The file-private alias lets the class above implement AnalyticsModule under a local name.
 */
private typealias AnalyticsProviderModule = AnalyticsModule
