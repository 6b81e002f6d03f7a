/*
 * Parses the configuration XML file and returns whether parsing succeeded. On success, it saves
 * ageGateU13 only when that flag is true. On failure, it switches to the main thread, clears the
 * in-progress setup flag, and reports AuthV4InvalidConfigurationXml to the listener with false and
 * two nulls.
 */
package com.galvivo.authv4

import android.util.Log
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun parseXmlConfiguration(setupListener: AuthV4.AuthV4SetupListener?): Boolean {
    val parsedConfigurationXml = ConfigurationImpl.parseXmlConfigurationFile()
    if (parsedConfigurationXml) {
        val ageGateU13 = Configuration.ageGateU13
        // A false value is never written, so whatever was saved before stays unchanged.
        if (ageGateU13) {
            try {
                LoggerImpl.i(AuthV4.TAG, "Saved AgeGateU13 : $ageGateU13")
                ConfigurationImpl.setAgeGateU13(ageGateU13)
            } catch (e: Exception) {
                // no-op
            }
        }
    } else {
        // report the configuration failure to the listener on the main thread
        withContext(Dispatchers.Main) {
            Log.e("Hive", "parse error - check configuration xml file")
            // This is cleared before the callback runs, so code inside the callback sees setup as
            // no longer in progress.
            AuthV4Impl.isInProgressSetup = false
            setupListener?.onAuthV4Setup(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4InvalidConfigurationXml,
                    "parse error - check configuration xml file"
                ), false, null, null
            )
        }
    }
    // When this is false, the listener has already been notified inside this function.
    return parsedConfigurationXml
}
