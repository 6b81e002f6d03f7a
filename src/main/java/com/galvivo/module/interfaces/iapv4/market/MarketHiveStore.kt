package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/**
 * Market module (HiveStore). No module of this project registers it, so IapV4Module.getMarket finds it absent.
 */
interface MarketHiveStore : HiveModule {
    override fun getHiveModuleName(): String = MarketHiveStore::class.java.name
}
