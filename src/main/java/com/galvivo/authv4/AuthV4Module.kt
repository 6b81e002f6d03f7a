/*
 * Maps an AuthV4 provider type to a Hive module name and looks that module up in
 * HiveModuleManager, returning it only if it implements AuthV4Module. The three getProvider
 * overloads all lead to the string form. A ProviderType is first translated to a module name, and
 * a HiveModule is reduced to its own name. The string lookup then does the type check, and any
 * step that finds nothing yields null instead of throwing.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.ProviderType
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName

interface AuthV4Module : HiveModule {
    val providerModuleInstance: AuthV4ProviderAdapter

    companion object {
        /**
         * Types not listed fall to else and give null, so getProvider(ProviderType) returns null
         * for them without asking the manager.
         */
        private fun getHiveModuleNameFromAuthV4ProviderType(providerType: ProviderType): String? {
            return when (providerType) {
                ProviderType.HIVE -> HiveModuleName.authV4_Provider_Hive_Membership
                ProviderType.FACEBOOK -> HiveModuleName.authV4_Provider_Facebook
                ProviderType.GOOGLE -> HiveModuleName.authV4_Provider_Google_SignIn
                ProviderType.QQ -> HiveModuleName.authV4_Provider_Qq
                ProviderType.VK -> HiveModuleName.authV4_Provider_Vk
                ProviderType.WECHAT -> HiveModuleName.authV4_Provider_WeChat
                ProviderType.SIGNIN_APPLE -> HiveModuleName.authV4_Provider_Apple_SignIn
                ProviderType.LINE -> HiveModuleName.authV4_Provider_Line
                ProviderType.WEVERSE -> HiveModuleName.authV4_Provider_Weverse
                ProviderType.GOOGLE_PLAY_GAMES -> HiveModuleName.authV4_Provider_Google_PlayGames
                ProviderType.HUAWEI -> HiveModuleName.authV4_Provider_Huawei
                else -> null
            }
        }

        internal fun getProvider(hiveModuleName: String): AuthV4Module? {
            val hiveModule: HiveModule? = HiveModuleManager.getHiveModule(hiveModuleName)
            // A registered module that is not an AuthV4Module is treated the same as a missing
            // one.
            return if (hiveModule is AuthV4Module) hiveModule else null
        }

        internal fun getProvider(hiveModule: HiveModule): AuthV4Module? {
            return getProvider(hiveModule.getHiveModuleName())
        }

        internal fun getProvider(providerType: ProviderType): AuthV4Module? {
            val hiveModuleName: String? = getHiveModuleNameFromAuthV4ProviderType(providerType)
            return if (hiveModuleName != null) getProvider(hiveModuleName) else null
        }
    }
}
