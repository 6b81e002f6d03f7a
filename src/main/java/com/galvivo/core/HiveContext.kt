package com.galvivo.core

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Contexts whose resources resolve in the game language rather than the device language.
 */
object HiveContext {
    private var locale: Locale = Locale.getDefault()
    private var cachedContext: Context? = null

    /**
     * The application context set to the language of the last [updateLocale].
     */
    val resourceContext: Context
        @Synchronized get() = cachedContext ?: wrap(HiveCoreInitializer.initContext, locale).also { cachedContext = it }

    /**
     * Sets the language of [resourceContext]; blank keeps the current one.
     */
    @Synchronized
    fun updateLocale(language: String?) {
        if (language.isNullOrBlank()) return
        val newLocale = toLocale(language)
        if (newLocale != locale) {
            locale = newLocale
            cachedContext = null
        }
    }

    /**
     * A context over base whose resources use language (an SDK language code such as "ko" or
     * "zh-hant").
     */
    fun wrap(base: Context, language: String): Context = wrap(base, toLocale(language))

    private fun wrap(base: Context, locale: Locale): Context {
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        return base.createConfigurationContext(configuration)
    }

    private fun toLocale(language: String): Locale = when (language.lowercase(Locale.US)) {
        "zh-hans" -> Locale.SIMPLIFIED_CHINESE
        "zh-hant" -> Locale.TRADITIONAL_CHINESE
        else -> Locale.forLanguageTag(language)
    }
}
