/*
 * Registers the SDK's consent-mode module with HiveModuleManager at app startup through
 * androidx.startup, after the Hive core and base initializers.
 */
package com.galvivo.analytics.consentmode

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

internal class ConsentModeInitializer : Initializer<ConsentModeInitializer> {
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)

    override fun create(context: Context): ConsentModeInitializer {
        HiveModuleManager.discover(HiveConsentMode())
        return this
    }
}
