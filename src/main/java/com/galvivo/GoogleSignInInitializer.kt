/*
 * Registers a Google Sign-In module with HiveModuleManager during androidx.startup, building it
 * from the context that startup provides.
 */
package com.galvivo

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.googlesignin.HiveModuleGoogleSignIn
import com.galvivo.service.GoogleBaseInitializer

class GoogleSignInInitializer : Initializer<GoogleSignInInitializer> {

    override fun create(context: Context): GoogleSignInInitializer {
        HiveModuleManager.discover(HiveModuleGoogleSignIn(context))
        // Returns itself because no other component is created.
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // Startup runs each listed initializer before this one, so the module is only discovered
        // after that setup is complete.
        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java,
            GoogleBaseInitializer::class.java,
        )
    }
}
