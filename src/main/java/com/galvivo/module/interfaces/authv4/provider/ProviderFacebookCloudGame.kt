package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/**
 * Sign-in provider module (FacebookCloudGame). No module of this project registers it, so the provider is found absent.
 */
interface ProviderFacebookCloudGame : HiveModule {
    override fun getHiveModuleName(): String = ProviderFacebookCloudGame::class.java.name
}
