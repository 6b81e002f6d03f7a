package com.galvivo.module.interfaces.plugin

import com.galvivo.module.HiveModule

/**
 * Plugin module of the C2S interface. No module of this project registers it.
 */
interface C2s : HiveModule {
    override fun getHiveModuleName(): String = C2s::class.java.name
}
