package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/**
 * Module of the Hercules security library, registered by HerculesInitializer.
 */
interface HiveHercules : HiveModule {
    override fun getHiveModuleName(): String = HiveHercules::class.java.name
}
