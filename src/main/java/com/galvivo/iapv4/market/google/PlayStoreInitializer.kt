package com.galvivo.iapv4.market.google

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Initializer
import com.galvivo.iapv4.IapV4Module
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.iapv4.market.MarketGoogle

/**
 * Registers the Google Play market module, so IapV4Module.getMarket(GOOGLE_PLAYSTORE) finds
 * PlayStore.
 */
class PlayStoreInitializer : Initializer<PlayStoreInitializer>, MarketGoogle, IapV4Module {

    override fun create(context: Context): PlayStoreInitializer {
        HiveModuleManager.discover(this)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(IapV4Initializer::class.java)

    override fun getMarketModuleInstance(): BaseMarketAPI = PlayStore

    override fun getVersionInfo(): Map<String, String> {
        val map = hashMapOf<String, String>()
        map[ModuleCheckName.hive_Iapv4_Market_Google] = "24.3.0"
        return map
    }
}
