package com.galvivo.module.interfaces.push

import com.galvivo.module.HiveModule

/**
 * Push module for Facebook Cloud Game app-to-user notifications. No module of this project registers it.
 */
interface FacebookCloudGameA2u : HiveModule {
    override fun getHiveModuleName(): String = FacebookCloudGameA2u::class.java.name
}
