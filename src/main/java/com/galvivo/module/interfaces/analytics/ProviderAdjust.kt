package com.galvivo.module.interfaces.analytics

import com.galvivo.module.HiveModule

/**
 * Analytics provider module for Adjust, registered by AdjustInitializer.
 */
interface ProviderAdjust : HiveModule {
    override fun getHiveModuleName(): String = ProviderAdjust::class.java.name
}
