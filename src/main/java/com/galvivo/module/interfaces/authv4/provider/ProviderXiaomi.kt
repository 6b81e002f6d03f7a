package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/**
 * Sign-in provider module (Xiaomi). No module of this project registers it, so the provider is found absent.
 */
interface ProviderXiaomi : HiveModule {
    override fun getHiveModuleName(): String = ProviderXiaomi::class.java.name
}
