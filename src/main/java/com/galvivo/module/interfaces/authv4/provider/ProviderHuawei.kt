package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/**
 * Sign-in provider module (Huawei). No module of this project registers it, so the provider is found absent.
 */
interface ProviderHuawei : HiveModule {
    override fun getHiveModuleName(): String = ProviderHuawei::class.java.name
}
