package com.galvivo.core.configuration

/**
 * Languages of the SDK's texts. The values match com.galvivo.Configuration.HiveLanguage.
 */
enum class HiveLanguage(val value: String) {
    LanguageAR("ar"),
    LanguageDE("de"),
    LanguageEN("en"),
    LanguageES("es"),
    LanguageFR("fr"),
    LanguageIN("in"),
    LanguageIT("it"),
    LanguageJA("ja"),
    LanguageKO("ko"),
    LanguagePT("pt"),
    LanguageRU("ru"),
    LanguageTH("th"),
    LanguageTR("tr"),
    LanguageVI("vi"),
    LanguageZHS("zh-hans"),
    LanguageZHT("zh-hant");

    companion object {
        /**
         * Exact match; anything else is LanguageEN.
         */
        @JvmStatic
        fun getEnum(value: String): HiveLanguage = values().firstOrNull { it.value == value } ?: LanguageEN
    }
}
