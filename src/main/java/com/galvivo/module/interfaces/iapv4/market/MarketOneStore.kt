package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/**
 * Market module (OneStore). No module of this project registers it, so IapV4Module.getMarket finds it absent.
 */
interface MarketOneStore : HiveModule {
    override fun getHiveModuleName(): String = MarketOneStore::class.java.name
}
