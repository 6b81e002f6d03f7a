package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/**
 * Market module (Vivo). No module of this project registers it, so IapV4Module.getMarket finds it absent.
 */
interface MarketVivo : HiveModule {
    override fun getHiveModuleName(): String = MarketVivo::class.java.name
}
