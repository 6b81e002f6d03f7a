package com.galvivo.module.interfaces.analytics

import com.galvivo.module.HiveModule

/**
 * Analytics provider module for Firebase, registered by FirebaseInitializer.
 */
interface ProviderFirebase : HiveModule {
    override fun getHiveModuleName(): String = ProviderFirebase::class.java.name
}
