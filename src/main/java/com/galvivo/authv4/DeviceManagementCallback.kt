package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * Hands the device management module's result to the showDeviceManagement listener on the main
 * looper.
 */
internal class DeviceManagementCallback(
    private val listener: AuthV4.AuthV4ShowDeviceManagementListener
) : (ResultAPI) -> Unit {
    override fun invoke(resultApi: ResultAPI) {
        LoggerImpl.i(AuthV4.TAG, "[showDeviceManagement] result: $resultApi")
        AuthV4Impl.mainLooperHandler.post { listener.onAuthV4ShowDeviceManagement(resultApi) }
    }
}
