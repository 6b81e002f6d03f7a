/*
 * Adapts the Google in-app update module interface onto an InAppUpdate instance created on first
 * use. Version info reports this module's fixed version plus the Play update library version read
 * from app-update.properties. The two update calls turn any Throwable into a failure callback
 * instead of letting it escape.
 */
package com.galvivo.authv4.google.inappupdate

import androidx.annotation.AnyThread
import com.galvivo.HiveActivity
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.GoogleInAppUpdate
import java.util.Properties

// Hive module that delegates to InAppUpdate and reports failures to the listener
internal class HiveModuleInAppUpdate: GoogleInAppUpdate {

    private val googleInAppUpdate by lazy { InAppUpdate() }

    override fun getVersionInfo(): MutableMap<String, String> {
        val versionInfo = hashMapOf<String, String>()
        ModuleCheckName.apply {
            versionInfo[hive_Authv4_Google_Inappupdate] = "24.3.0"
            try {
                val properties = Properties()
                // Any failure here, including a missing resource or no recent activity, leaves the
                // library version out of the map.
                val configInputStream = HiveActivity.recentActivity
                    .classLoader.getResourceAsStream("app-update.properties")
                configInputStream.use { properties.load(it) }
                versionInfo[google_Play_Appupdate] = properties.getProperty("version")
            } catch (t: Throwable) {
                // ignore;
            }
        }
        return versionInfo
    }

    @AnyThread
    override fun launchAppUpdateFlow(appUpdateType: Int, listener: GoogleInAppUpdate.UpdateFlowListener) {
        try {
            googleInAppUpdate.launchAppUpdateFlow(appUpdateType, listener)
        } catch (t: Throwable) {
            // Reported as not available, which AppUpdate passes on to its caller as false.
            listener.onNotAvailable()
        }
    }
    @AnyThread
    override fun completeUpdate(listener: ((succeed: Boolean) -> Unit)?) {
        try {
            googleInAppUpdate.completeUpdate(listener)
        } catch (t: Throwable) {
            listener?.invoke(false)
        }
    }

}
