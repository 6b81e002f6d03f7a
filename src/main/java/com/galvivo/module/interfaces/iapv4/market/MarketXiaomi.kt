package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/**
 * Market module (Xiaomi). No module of this project registers it, so IapV4Module.getMarket finds it absent.
 */
interface MarketXiaomi : HiveModule {
    override fun getHiveModuleName(): String = MarketXiaomi::class.java.name
}
