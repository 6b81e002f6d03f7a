/*
 * Declares the social module contract: a single community-view call, with the module name and an
 * empty version map supplied by default.
 */
package com.galvivo.module.interfaces

import com.galvivo.SocialV4
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import java.util.HashMap

interface HiveSocialV4 : HiveModule {
    override fun getHiveModuleName(): String
        = HiveModuleName.SocialV4
    override fun getVersionInfo(): Map<String, String>
        = HashMap<String, String>()

    fun showCommunity(providerType: SocialV4.ProviderType, viewType: SocialV4.ViewType, url: String?, listener: SocialV4.SocialV4ShowCommunityListener)
}
