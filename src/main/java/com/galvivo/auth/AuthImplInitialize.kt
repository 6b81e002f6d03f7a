/*
 * Runs the main initialization sequence in order: apply settings, detect the emulator on the main
 * thread, fetch whitelisted domains, fetch and evaluate the agreement, then call showAgreement as
 * SDKV4. Each suspend step finishes before the next begins. A failed step only logs and returns,
 * and any exception is caught and logged.
 */
package com.galvivo.auth

import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveUserEngagement

internal suspend fun AuthImpl.initialize(initializeListener: Auth.AuthInitializeListener, engagementListener: HiveUserEngagement.UserEngagementListener?) {
    try {
        val initSettingsCompletion = initializeSettings(initializeListener, engagementListener)
        // Only a completion code of 0 counts as success. Any other value ends initialization here.
        if (initSettingsCompletion == 0) {
            // The emulator check is posted to the main looper and not awaited, so it runs
            // alongside the requests that follow.
            Handler(Looper.getMainLooper()).post {
                AuthImpl.detectEmulator()
            }
        } else {
            LoggerImpl.i(tag = Auth.TAG, message = "initialize, initializeSettingsCompletion failed")
            return
        }

        // call get whitelist domain
        val getWhiteDomainCompletion = requestGetWhiteListDomain()
        if (getWhiteDomainCompletion.not()) {
            LoggerImpl.i(tag = Auth.TAG, message = "initialize, not exist response(getWhiteDomainCompletion)")
            return
        }
        val response = requestGetAgreement()
        val processAgreementResponse = determineAgreementShowing(response)
        // The Triple from determineAgreementShowing, including failure code 2, is passed on
        // unchanged.
        showAgreement(processAgreementResponse, AuthImpl.AuthInitHiveType.SDKV4)
    } catch (e: Exception) {
        LoggerImpl.i(tag = Auth.TAG, message = "initialize, exception : $e")
    }
}
