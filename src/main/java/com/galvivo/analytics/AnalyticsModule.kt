/*
 * Declares the contract for analytics provider modules, each of which exposes its provider
 * adapter. The companion resolves a provider by type, by module name or by module instance. Every
 * path ends in a lookup by name in HiveModuleManager followed by a safe cast.
 */
package com.galvivo.analytics

import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.analytics.provider.AnalyticsProviderAdapter.AnalyticsProviderType
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName

internal interface AnalyticsModule : HiveModule {
    fun getProviderModuleInstance(): AnalyticsProviderAdapter

    companion object {

        /**
         * A provider type without a branch leaves the result null, and getProvider(providerType)
         * then returns null.
         */
        private fun getHiveModuleNameFromAnalyticsProviderType(providerType: AnalyticsProviderType) : String? {
            var moduleNameRet: String? = null

            when(providerType) {
                AnalyticsProviderType.FIREBASE -> moduleNameRet = HiveModuleName.analytics_Provider_Firebase
                AnalyticsProviderType.ADJUST -> moduleNameRet = HiveModuleName.analytics_Provider_Adjust
                AnalyticsProviderType.APPSFLYER -> moduleNameRet = HiveModuleName.analytics_Provider_AppsFlyer
                AnalyticsProviderType.SINGULAR -> moduleNameRet = HiveModuleName.analytics_Provider_Singular
            }

            return moduleNameRet
        }

        internal fun getProvider(hiveModuleName: String): AnalyticsModule? {
            // The as? cast yields null when the lookup gives null or gives a module that is not an
            // AnalyticsModule.
            return HiveModuleManager.getHiveModule(hiveModuleName) as? AnalyticsModule
        }

        internal fun getProvider(hiveModule: HiveModule): AnalyticsModule? {
            // The module is looked up again by its name, so the result is whatever instance is
            // registered under that name.
            return getProvider(hiveModule.getHiveModuleName())
        }

        internal fun getProvider(providerType: AnalyticsProviderType): AnalyticsModule? {
            val moduleName = getHiveModuleNameFromAnalyticsProviderType(providerType)
            return moduleName?.let { getProvider(it) }
        }
    }
}
