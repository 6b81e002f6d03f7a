package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/**
 * Sign-in provider module (Qq). No module of this project registers it, so the provider is found absent.
 */
interface ProviderQq : HiveModule {
    override fun getHiveModuleName(): String = ProviderQq::class.java.name
}
