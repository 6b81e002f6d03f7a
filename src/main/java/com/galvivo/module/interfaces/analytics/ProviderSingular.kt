package com.galvivo.module.interfaces.analytics

import com.galvivo.module.HiveModule

/**
 * Analytics provider module for Singular. No module of this project registers it, so it is found absent.
 */
interface ProviderSingular : HiveModule {
    override fun getHiveModuleName(): String = ProviderSingular::class.java.name
}
