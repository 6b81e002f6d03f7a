/*
 * Logs the configured reference SDK version under the tag "Hive", and logs nothing when that
 * version string is empty.
 */
package com.galvivo.auth

import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.printLogRefSDKVersion() {
    val sdkVersion = ConfigurationImpl.referenceSDKVersion
    if (sdkVersion.isNotEmpty()) {
        LoggerImpl.i("Hive", sdkVersion)
    }
}
