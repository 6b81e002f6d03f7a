package com.galvivo.service

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.googlebase.HiveModuleGoogleBase

/**
 * App Startup step that registers the Google base module (Play services availability, security
 * provider, advertising id); the Google sign-in and Play Games initializers run after it.
 */
class GoogleBaseInitializer : Initializer<GoogleBaseInitializer> {

    override fun create(context: Context): GoogleBaseInitializer {
        HiveModuleManager.discover(HiveModuleGoogleBase())
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        HiveCoreInitializer::class.java,
        HiveInitializer::class.java,
    )
}
