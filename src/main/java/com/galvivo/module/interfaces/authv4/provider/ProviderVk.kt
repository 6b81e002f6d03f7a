package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/**
 * Sign-in provider module (Vk). No module of this project registers it, so the provider is found absent.
 */
interface ProviderVk : HiveModule {
    override fun getHiveModuleName(): String = ProviderVk::class.java.name
}
