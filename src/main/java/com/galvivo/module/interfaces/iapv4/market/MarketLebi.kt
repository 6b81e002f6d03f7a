package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/**
 * Market module for Lebi (paid through WeChat). No module of this project registers it, so IAPV4
 * reports the library as missing.
 */
interface MarketLebi : HiveModule {
    override fun getHiveModuleName(): String = MarketLebi::class.java.name

    val wechatAppId: String?
    val wechatPaymentKey: String?
    fun setWechatAppId(wechatAppId: String)
    fun setWechatPaymentKey(wechatPaymentKey: String)
}
