/*
 * Registers a startup initializer that announces itself to the module manager and listens to
 * lifecycle events to drive the native Hercules library. When initialization or setup finishes and
 * the configuration enables Hercules, it loads the library, initializes the provider and passes in
 * the account's device id. On sign-in it forwards a player id to the provider.
 */
package com.galvivo.hercules

import android.content.Context

import androidx.startup.Initializer

import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.HiveHercules
import com.galvivo.standalone.HiveLifecycle

class HerculesInitializer : Initializer<HerculesInitializer>, HiveHercules {

    private fun processInitHercules() {
        if (Configuration.useHercules) {
            Logger.w("[Hercules] Hercules is enabled.")
            try {
                System.loadLibrary("Hercules")
                ProviderHercules.initialize()
                ProviderHercules.setDeviceId(HiveLifecycle.getAccount().did)
            } catch (e: Throwable) {
                Logger.e("[Hercules] Hercules native library(so) does not found. ${e}")
                // Any Throwable from loading the library, initializing or setting the device id
                // lands here and calls Android.finish().
                Android.finish()
            }
        } else {
            Logger.w("[Hercules] Hercules is disabled.")
        }
    }

    /**
     * androidx.startup runs HiveCoreInitializer before this initializer's create().
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(HiveCoreInitializer::class.java)
    }

    override fun getVersionInfo(): Map<String, String> {
        val result = HashMap<String, String>()
        result[ModuleCheckName.hive_Hercules] = "24.3.0"

        try {
            result[ModuleCheckName.hercules_Security] = "20231116"
        } catch (e: Throwable) {
        }

        return result
    }

    /**
     * Loading and setup do not happen here; they wait for the lifecycle callbacks below.
     */
    override fun create(context: Context): HerculesInitializer {
        HiveModuleManager.discover(this)

        HiveLifecycle.registerHiveLifecycleListeners(object : HiveLifecycle.HiveLifecycleListener {
            override fun onSignIn(hiveAccount: HiveLifecycle.HiveAccount) {
                // Set playerId to Hercules
                val playerId = if (hiveAccount.vid?.isNotEmpty() == true) hiveAccount.vid else hiveAccount.uid
                // A null or empty vid falls back to uid, so vid "" sends uid. If the provider is
                // not initialized yet, the call only logs an error.
                ProviderHercules.setPlayerId(playerId)
            }

            // Both callbacks run the same setup, so each one that fires loads the library and
            // initializes the provider again.
            override fun onInitializeFinished() {
                processInitHercules()
            }

            override fun onSetupFinished() {
                processInitHercules()
            }
        })
        return this
    }
}
