package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/**
 * Market module (OneStoreV4). No module of this project registers it, so IapV4Module.getMarket finds it absent.
 */
interface MarketOneStoreV4 : HiveModule {
    override fun getHiveModuleName(): String = MarketOneStoreV4::class.java.name
}
