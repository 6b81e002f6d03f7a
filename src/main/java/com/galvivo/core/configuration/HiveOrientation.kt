package com.galvivo.core.configuration

/**
 * Screen orientation of the SDK's own screens. UNDEFINED follows the current orientation.
 */
enum class HiveOrientation(val value: String) {
    UNDEFINED("undefined"),
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
    ALL("all");

    companion object {
        /**
         * Case-insensitive match; anything else is UNDEFINED.
         */
        @JvmStatic
        fun getEnum(value: String?): HiveOrientation =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: UNDEFINED
    }
}
