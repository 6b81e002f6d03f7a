/*
 * Registers the Apple sign-in module with HiveModuleManager while androidx.startup runs app
 * initialization.
 */
package com.galvivo.authv4.provider.applesignin

import android.content.Context

import androidx.startup.Initializer

import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

class AppleSignInInitializer : Initializer<AppleSignInInitializer> {
    override fun create(context: Context): AppleSignInInitializer {
        HiveModuleManager.discover(HiveModuleAppleSignIn())
        return this@AppleSignInInitializer
    }
    override fun dependencies(): List<Class<out Initializer<*>>> {
        // androidx.startup runs both listed initializers before this create method.
        return listOf<Class<out Initializer<*>>>(HiveCoreInitializer::class.java, HiveInitializer::class.java)
    }
}
