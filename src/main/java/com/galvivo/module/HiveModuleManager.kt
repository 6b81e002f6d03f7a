package com.galvivo.module

import com.galvivo.logger.LoggerImpl
import java.util.concurrent.ConcurrentHashMap

/**
 * Registry of the modules present in the app. Each module registers itself (from its App Startup
 * initializer) under its module name, and callers look it up by the module interface's class name.
 * A module that never registered is absent: lookups give null.
 */
object HiveModuleManager {
    private val modules = ConcurrentHashMap<String, HiveModule>()

    /**
     * Registers module under its name. A later module with the same name replaces the earlier one.
     */
    @JvmStatic
    fun discover(module: HiveModule) {
        val name = module.getHiveModuleName()
        LoggerImpl.d("[HiveModuleManager] discover : $name")
        modules[name] = module
    }

    @JvmStatic
    fun getHiveModule(hiveModuleName: String): HiveModule? = modules[hiveModuleName]
}
