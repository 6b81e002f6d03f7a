package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/**
 * Sign-in provider module (Facebook). No module of this project registers it, so the provider is found absent.
 */
interface ProviderFacebook : HiveModule {
    override fun getHiveModuleName(): String = ProviderFacebook::class.java.name
}
