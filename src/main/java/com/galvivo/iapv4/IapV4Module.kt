/*
 * Finds the loaded module that handles purchases for a store: the store type is mapped to a module
 * name, that name is looked up in HiveModuleManager, and the result is returned only if it
 * implements IapV4Module, otherwise null.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName

interface IapV4Module : HiveModule {
    companion object {
        /**
         * HUAWEI_APPGALLERY and HUAWEI_APPGALLERY_CHINA share one module name, and any unlisted
         * type gives null, so getMarket also returns null for it.
         */
        private fun getHiveModuleNameFromIapV4Type(iapV4Type: IAPV4Type): String? {
            return when (iapV4Type) {
                IAPV4Type.GOOGLE_PLAYSTORE -> HiveModuleName.iapV4_Market_Google
                IAPV4Type.HIVE_LEBI -> HiveModuleName.iapV4_Market_Lebi
                IAPV4Type.ONESTORE -> HiveModuleName.iapV4_Market_OneStore
                IAPV4Type.AMAZON_APPSTORE -> HiveModuleName.iapV4_Market_Amazon
                IAPV4Type.SAMSUNG_GALAXYSTORE -> HiveModuleName.iapV4_Market_Samsung
                IAPV4Type.HUAWEI_APPGALLERY -> HiveModuleName.iapV4_Market_Huawei
                IAPV4Type.OPPO_APPMARKET -> HiveModuleName.iapV4_Market_Oppo
                IAPV4Type.VIVO_APPSTORE -> HiveModuleName.iapV4_Market_Vivo
                IAPV4Type.XIAOMI_APPSTORE -> HiveModuleName.iapV4_Market_Xiaomi
                IAPV4Type.HUAWEI_APPGALLERY_CHINA -> HiveModuleName.iapV4_Market_Huawei
                IAPV4Type.FACEBOOK_CLOUD_GAME -> HiveModuleName.iapV4_Market_Facebook_CloudGame
                IAPV4Type.HIVESTORE -> HiveModuleName.iapV4_Market_HiveStore
                else -> null
            }
        }

        @JvmSynthetic
        internal fun getMarket(hiveModuleName: String): IapV4Module? {
            // A module registered under the name that does not implement IapV4Module is treated as
            // absent.
            val hiveModule = HiveModuleManager.getHiveModule(hiveModuleName)
            return if( hiveModule is IapV4Module) {
                hiveModule
            } else {
                null
            }
        }

        @JvmSynthetic
        internal fun getMarket(hiveModule: HiveModule) = getMarket(hiveModuleName = hiveModule.getHiveModuleName())

        @JvmSynthetic
        internal fun getMarket(iapV4Type: IAPV4Type): IapV4Module? {
            return getHiveModuleNameFromIapV4Type(iapV4Type)?.let {
                getMarket(it)
            }
        }
    }

    @JvmSynthetic
    fun getMarketModuleInstance(): BaseMarketAPI
}
