package com.galvivo.module.interfaces.push

import com.galvivo.module.HiveModule

/**
 * Push module for Firebase Cloud Messaging, registered by GoogleFcmInitializer.
 */
interface GoogleFcm : HiveModule {
    override fun getHiveModuleName(): String = GoogleFcm::class.java.name
}
