/*
 * Runs the same initialization sequence as the SDKV4 flow, with two additions. First, it ignores
 * the call while isInProgressInitializeV1 is set. Second, it applies the given zone and migrates
 * stored SDK v1 property data before initializeSettings and the network requests. It then calls
 * showAgreement as SDKV1. The in-progress flag is cleared in
 * AuthInitializeListenerWrapper.onAuthInitialize. The early returns and the catch here do not
 * clear it themselves.
 */
package com.galvivo.auth

import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.standalone.HiveLifecycle

internal suspend fun AuthImpl.initializeSDKV1(zone: HiveZoneType, initializeListener: Auth.AuthInitializeListener, engagementListener: HiveUserEngagement.UserEngagementListener?) {
    // The logged v1 state is the negation of HiveLifecycle.isStandAlone().
    LoggerImpl.i(tag = Auth.TAG, message = "initializeSDKV1, server state set (isSDK" + "v1: ${!HiveLifecycle.isStandAlone()})")
    // A second call made while the first is running returns without doing anything or notifying
    // its listener.
    if (isInProgressInitializeV1) {
        return
    } else {
        isInProgressInitializeV1 = true
    }
    // Zone and migration come before any settings or requests, so those later steps run with the
    // new zone already applied.
    ConfigurationImpl.setZone(zone)
    ConfigurationImpl.migrateSdkv1PropData()
    try {
        val initSettingsCompletion = initializeSettings(initializeListener, engagementListener)
        if (initSettingsCompletion == 0) {
            // The emulator check is posted to the main thread and not awaited.
            Handler(Looper.getMainLooper()).post {
                AuthImpl.detectEmulator()
            }
        } else {
            LoggerImpl.i(tag = Auth.TAG, message = "initializeSDKV1, initializeSettingsCompletion failed")
            return
        }
        // 화이트리스트 콜
        val getWhiteDomainCompletion = requestGetWhiteListDomain()
        if (getWhiteDomainCompletion.not()) {
            LoggerImpl.i(tag = Auth.TAG, message = "initializeSDKV1, not exist response(getWhiteDomainCompletion)")
            return
        }
        val response = requestGetAgreement()
        val processAgreementResponse = determineAgreementShowing(response)
        showAgreement(processAgreementResponse, AuthImpl.AuthInitHiveType.SDKV1)
    } catch (e: Exception) {
        LoggerImpl.i(tag = Auth.TAG, message = "initializeSDKV1, exception : $e")
    }
}
