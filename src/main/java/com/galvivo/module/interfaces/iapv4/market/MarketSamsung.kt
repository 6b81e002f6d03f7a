package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/**
 * Market module (Samsung). No module of this project registers it, so IapV4Module.getMarket finds it absent.
 */
interface MarketSamsung : HiveModule {
    override fun getHiveModuleName(): String = MarketSamsung::class.java.name
}
