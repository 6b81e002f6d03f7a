package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/**
 * Sign-in provider module (WeChat). No module of this project registers it, so the provider is found absent.
 */
interface ProviderWeChat : HiveModule {
    override fun getHiveModuleName(): String = ProviderWeChat::class.java.name
}
