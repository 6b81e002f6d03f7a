package com.galvivo.auth

import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveZoneType

/**
 * Settings of the older Auth API: silent login after initialize, debug, and the server level.
 */
object Setting {
    enum class Level { TEST, SANDBOX, REAL }

    /** When set, initialize signs the stored session in again on its own. */
    var useSilentLogin = false

    val debug: Boolean
        get() = Logger.logEnable

    fun getLevel(): Level = when (ConfigurationImpl.zone) {
        HiveZoneType.REAL -> Level.REAL
        HiveZoneType.SANDBOX -> Level.SANDBOX
        else -> Level.TEST
    }
}
