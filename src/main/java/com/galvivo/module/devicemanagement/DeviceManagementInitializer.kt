package com.galvivo.module.devicemanagement

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

class DeviceManagementInitializer : Initializer<DeviceManagementInitializer> {

    /** Registers the device management module, so sign-in checks the device and showDeviceManagement shows the list. */
    override fun create(context: Context): DeviceManagementInitializer {
        HiveModuleManager.discover(HiveModuleDeviceManagement())
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
    }
}
