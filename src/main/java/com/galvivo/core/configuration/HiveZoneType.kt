package com.galvivo.core.configuration

/**
 * Server zone. The values match com.galvivo.Configuration.ZoneType.
 */
enum class HiveZoneType(val value: String) {
    REAL("real"),
    SANDBOX("sandbox"),
    TEST("test"),
    DEV("dev");

    companion object {
        /**
         * Exact match; anything else is REAL.
         */
        @JvmStatic
        fun getEnum(value: String): HiveZoneType = values().firstOrNull { it.value == value } ?: REAL
    }
}
