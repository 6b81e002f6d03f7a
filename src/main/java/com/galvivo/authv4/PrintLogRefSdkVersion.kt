/*
 * Logs the configured reference SDK version at info level under the "Hive" tag, skipping an empty
 * value.
 */
package com.galvivo.authv4

import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl

// 레퍼런스 SDK 버전 출력 처리.
internal fun printLogRefSDKVersion() {
    val referenceSDKVersion = ConfigurationImpl.referenceSDKVersion
    if (referenceSDKVersion.isNotEmpty()) {
        LoggerImpl.i("Hive", referenceSDKVersion)
    }
}
