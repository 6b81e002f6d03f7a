package com.galvivo.core.configuration

import java.util.Locale

/**
 * Colour theme of the SDK's screens. The values match com.galvivo.Configuration.HiveTheme.
 */
enum class HiveTheme(val value: String) {
    HiveLight("hiveLight"),
    HiveDark("hiveDark");

    val lowerCaseValue: String
        get() = value.lowercase(Locale.US)

    companion object {
        /**
         * Exact match; anything else is HiveLight.
         */
        @JvmStatic
        fun getEnum(value: String): HiveTheme = values().firstOrNull { it.value == value } ?: HiveLight
    }
}
