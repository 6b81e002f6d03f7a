package com.galvivo.module.interfaces.push

import com.galvivo.module.HiveModule

/**
 * Push module for Amazon Device Messaging. No module of this project registers it.
 */
interface AmazonAdm : HiveModule {
    override fun getHiveModuleName(): String = AmazonAdm::class.java.name
}
