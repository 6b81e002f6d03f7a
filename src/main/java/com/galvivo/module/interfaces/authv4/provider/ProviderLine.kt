package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/**
 * Sign-in provider module (Line). No module of this project registers it, so the provider is found absent.
 */
interface ProviderLine : HiveModule {
    override fun getHiveModuleName(): String = ProviderLine::class.java.name
}
