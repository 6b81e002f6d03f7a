package com.galvivo.module

/**
 * A module of the SDK that registers itself with [HiveModuleManager]. The name is the Class.getName()
 * of the module interface (see [HiveModuleName]); the version info lists the libraries the module
 * brings, keyed by [ModuleCheckName].
 */
interface HiveModule {
    fun getHiveModuleName(): String
    fun getVersionInfo(): Map<String, String>
}
