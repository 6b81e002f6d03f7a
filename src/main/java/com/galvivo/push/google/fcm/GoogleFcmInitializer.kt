/*
 * App Startup initializer that adds an Fcm instance to PushImpl's remote push list when the app
 * starts. It runs only after the core and base initializers listed in dependencies. It also
 * reports module version strings for module checks.
 */
package com.galvivo.push.google.fcm

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.push.GoogleFcm
import com.galvivo.push.PushImpl

class GoogleFcmInitializer : Initializer<GoogleFcmInitializer>, GoogleFcm {

    /**
     * App Startup runs these two initializers first, so create can rely on what they set up.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return mutableListOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
    }

    override fun getVersionInfo(): Map<String, String> {
        return hashMapOf<String, String>().also { map ->
            map[ModuleCheckName.Hive_Push_Google_Fcm] = "24.3.0"

            runCatching {
                map[ModuleCheckName.Firebase_Messaging] = "23.2.1"
            }
        }
    }

    override fun create(context: Context): GoogleFcmInitializer {
        HiveModuleManager.discover(this)
        // The application context is passed so that Fcm does not keep an activity or service
        // context.
        PushImpl.addRemotePushInstance(Fcm(context.applicationContext, PushImpl.RemotePushType.FCM))
        return this
    }
}
