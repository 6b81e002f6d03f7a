/*
 * Registers a Google Play Games module with HiveModuleManager as an androidx.startup initializer,
 * passing in the context that startup supplies.
 */
package com.galvivo

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.googleplaygames.HiveModuleGooglePlayGames
import com.galvivo.service.GoogleBaseInitializer

class GooglePlayGamesInitializer : Initializer<GooglePlayGamesInitializer> {

    override fun create(context: Context): GooglePlayGamesInitializer {
        HiveModuleManager.discover(HiveModuleGooglePlayGames(context))
        // Returns itself because it produces no separate component.
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // androidx.startup runs these initializers first, so the core, Hive and Google base setup
        // is done before the module is discovered.
        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java,
            GoogleBaseInitializer::class.java,
        )
    }
}
