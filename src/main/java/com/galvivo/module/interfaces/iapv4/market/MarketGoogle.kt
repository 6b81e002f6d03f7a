package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/**
 * Market module (Google). No module of this project registers it, so IapV4Module.getMarket finds it absent.
 */
interface MarketGoogle : HiveModule {
    override fun getHiveModuleName(): String = MarketGoogle::class.java.name
}
