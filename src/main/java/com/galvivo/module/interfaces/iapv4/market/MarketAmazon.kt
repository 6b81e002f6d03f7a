package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/**
 * Market module (Amazon). No module of this project registers it, so IapV4Module.getMarket finds it absent.
 */
interface MarketAmazon : HiveModule {
    override fun getHiveModuleName(): String = MarketAmazon::class.java.name
}
