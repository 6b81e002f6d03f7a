/*
 * Writes diagnostic logs at the start of AuthV4 setup. It logs the advertising ID, or a notice
 * that none was obtained, between marker lines. It then runs remote-logging validation against the
 * most recent activity and logs the API call with its listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl

internal fun logSetupCall(setupListener: AuthV4.AuthV4SetupListener?) {
    val advertisingId = Android.getAdvertisingId()
    val adIdLog = StringBuilder()
    adIdLog.append("\n=== Advertising ID in setup ===\n")
    if (advertisingId != null) {
        adIdLog.append(advertisingId)
    } else {
        adIdLog.append("It could not obtained Advertising Id from com.galvivo.base.Android.getAdvertisingId()")
    }
    adIdLog.append("\n=== Advertising ID ===\n\n")
    LoggerImpl.dL(adIdLog.toString())
    RemoteLoggerV2.remoteLoggingValidation(HiveActivity.recentActivity)
    // The listener goes through %s, so a null listener prints as "null".
    LoggerImpl.i(
        AuthV4.TAG, String.format(
            "[API_CALL] ===  %s ===\nlistener = %s",
            "AuthV4.setup()",
            setupListener
        )
    )
}
