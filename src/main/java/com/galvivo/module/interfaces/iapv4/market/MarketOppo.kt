package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/**
 * Market module (Oppo). No module of this project registers it, so IapV4Module.getMarket finds it absent.
 */
interface MarketOppo : HiveModule {
    override fun getHiveModuleName(): String = MarketOppo::class.java.name
}
