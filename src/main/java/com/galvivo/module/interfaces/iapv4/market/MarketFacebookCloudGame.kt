package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/**
 * Market module (FacebookCloudGame). No module of this project registers it, so IapV4Module.getMarket finds it absent.
 */
interface MarketFacebookCloudGame : HiveModule {
    override fun getHiveModuleName(): String = MarketFacebookCloudGame::class.java.name
}
