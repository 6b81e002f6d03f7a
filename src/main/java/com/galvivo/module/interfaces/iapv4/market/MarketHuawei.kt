package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/**
 * Market module (Huawei). No module of this project registers it, so IapV4Module.getMarket finds it absent.
 */
interface MarketHuawei : HiveModule {
    override fun getHiveModuleName(): String = MarketHuawei::class.java.name
}
