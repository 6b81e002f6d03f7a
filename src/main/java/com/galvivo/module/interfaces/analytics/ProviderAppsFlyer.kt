package com.galvivo.module.interfaces.analytics

import com.galvivo.module.HiveModule

/**
 * Analytics provider module for AppsFlyer. No module of this project registers it, so it is found absent.
 */
interface ProviderAppsFlyer : HiveModule {
    override fun getHiveModuleName(): String = ProviderAppsFlyer::class.java.name
}
