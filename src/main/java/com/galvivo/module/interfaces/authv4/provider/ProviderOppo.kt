package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/**
 * Sign-in provider module (Oppo). No module of this project registers it, so the provider is found absent.
 */
interface ProviderOppo : HiveModule {
    override fun getHiveModuleName(): String = ProviderOppo::class.java.name
}
