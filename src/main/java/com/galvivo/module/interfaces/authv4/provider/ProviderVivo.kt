package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/**
 * Sign-in provider module (Vivo). No module of this project registers it, so the provider is found absent.
 */
interface ProviderVivo : HiveModule {
    override fun getHiveModuleName(): String = ProviderVivo::class.java.name
}
