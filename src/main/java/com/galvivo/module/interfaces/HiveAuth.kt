package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/**
 * Module of the older sign-in (Auth). No module of this project registers it.
 */
interface HiveAuth : HiveModule {
    override fun getHiveModuleName(): String = HiveAuth::class.java.name
}
