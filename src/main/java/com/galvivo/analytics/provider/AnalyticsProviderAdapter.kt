/*
 * Defines the base class for analytics providers, and a companion object that sends app lifecycle
 * callbacks and events out to every provider. Each subclass instance registers itself in the
 * shared providerMap during construction, keyed by its type, so a later instance of the same type
 * replaces the earlier one. Init, referrer and consent calls find providers through
 * AnalyticsModule via getInstance, while event and lifecycle broadcasts go straight to
 * providerMap. onCreate must run before initializeProviders, or init receives a null intent.
 */
package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import com.galvivo.Analytics
import com.galvivo.analytics.AnalyticsModule
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import java.util.LinkedHashMap

abstract class AnalyticsProviderAdapter(val providerType: AnalyticsProviderType) {
    enum class AnalyticsProviderType(val value: String) {
        ADJUST("Adjust"),
        APPSFLYER("AppsFlyer"),
        SINGULAR("Singular"),
        FIREBASE("Firebase")
    }

    /**
     * Subclasses fill this map; being a LinkedHashMap, it iterates in insertion order.
     */
    protected val providerEvent: MutableMap<String, String> = LinkedHashMap()
    /**
     * Read from the hive config on first access and cached afterwards, so an empty result stays
     * empty even if the config loads later.
     */
    val providerJsonObject: JSONObject by lazy { getProviderFromHiveConfig() }
    protected var isEnable: Boolean = false

    init {
        // Runs in the base constructor, so every constructed adapter is reachable by the companion
        // broadcasts from then on.
        providerMap[providerType] = this
    }

    /**
     * Returns the hive config section whose key matches this provider's name (ignoring case),
     * or an empty object when there is none.
     */
    protected open fun getProviderFromHiveConfig(): JSONObject {
        // A null config section skips straight to the empty object.
        HiveLifecycle.hiveConfigProviders?.let { configEvents ->
            try {
                configEvents.keys().forEach { key ->
                    if (key.equals(providerType.value, ignoreCase = true)) {
                        // The first key matching case-insensitively wins, so "adjust" or "ADJUST"
                        // both select ADJUST("Adjust"); getJSONObject throws if that value is not
                        // an object, and the catch below then yields the empty object.
                        return configEvents.getJSONObject(key)
                    }
                }
            } catch (projectNotExistException: Exception) {
            }
        }

        return JSONObject()
    }

    /**
     * The returned Boolean becomes isEnable in initializeProviders.
     */
    abstract fun init(did: String?, analyticsId: String?, onCreateIntent: Intent?): Boolean

    abstract fun onReferrerReceive(context: Context, intent: Intent)

    open fun setConsent(settings: Map<String, String>) {

    }

    open fun setCustomUserId(userId: String?) {
    }

    abstract fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue)

    abstract fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue)

    abstract fun sendEvent(eventName: String)

    open fun trackUnder13() {
    }

    protected open fun onNewIntent(intent: Intent?) {
    }

    protected open fun onPause() {
    }

    protected open fun onResume() {
    }

    companion object {
        private val providerMap: MutableMap<AnalyticsProviderType, AnalyticsProviderAdapter> =
            HashMap()
        private var createIntent: Intent? = null

        /**
         * Reports whether the named class can be loaded; any Exception from Class.forName gives
         * false.
         */
        private fun findClassForName(name: String): Boolean {
            return try {
                Class.forName(name)
                true
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Returns null when AnalyticsModule has no module registered for the type.
         */
        fun getInstance(providerType: AnalyticsProviderType): AnalyticsProviderAdapter? {
            return AnalyticsModule.getProvider(providerType)?.getProviderModuleInstance()
        }

        /**
         * Visits every provider type and skips those without a module; createIntent is whatever
         * onCreate last stored.
         */
        fun initializeProviders(did: String?, analyticsId: String?) {
            for (provideType in AnalyticsProviderType.entries) {
                getInstance(provideType)?.apply {
                    isEnable = init(did, analyticsId, createIntent)
                }
            }
        }

        fun onCreate(intent: Intent?) {
            createIntent = intent
        }

        /**
         * Reaches only adapters already constructed and registered, whatever their isEnable value.
         */
        fun onNewIntent(intent: Intent?) {
            providerMap.values.forEach { value -> value.onNewIntent(intent) }
        }

        fun onPaused() {
            providerMap.values.forEach { value -> value.onPause() }
        }

        fun onReferrerReceives(context: Context, intent: Intent) {
            for (provideType in AnalyticsProviderType.entries) {
                getInstance(provideType)?.apply {
                    onReferrerReceive(context, intent)
                }
            }
        }

        fun onResumed() {
            providerMap.values.forEach { value -> value.onResume() }
        }

        fun sendAdRevenueEvents(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
            providerMap.values.forEach { value -> value.sendAdRevenueEvent(analyticsAdRevenue) }
        }

        fun sendEvents(eventName: String) {
            providerMap.values.forEach { value -> value.sendEvent(eventName) }
        }

        fun sendRevenueEvents(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue) {
            providerMap.values.forEach { value -> value.sendRevenueEvent(eventName, analyticsRevenue) }
        }

        fun setAgeGateUnder13() {
            providerMap.values.forEach { value -> value.trackUnder13() }
        }

        /**
         * Passes the consent settings to the provider whose name matches [providerName], ignoring case.
         * @param providerName Name of the provider, see `AnalyticsProviderAdapter.AnalyticsProviderType`.
         * @param settings Consent settings handed to the provider.
         */
        fun setConsent(providerName: String, settings: Map<String, String>) {
            val providerType = AnalyticsProviderType.entries.find { type -> type.value.lowercase() == providerName.lowercase() }

            // An unknown name finds no type, and the call does nothing.
            providerType?.let { type -> getInstance(type)?.setConsent(settings) }
        }

        fun setCustomUserId(userId: String?) {
            providerMap.values.forEach { value -> value.setCustomUserId(userId) }
        }

        /**
         * Only changes an adapter already in providerMap; for example ("firebase", false) turns
         * off FIREBASE if it was registered, and otherwise nothing happens.
         */
        fun setEnableProvider(providerName: String, isEnable: Boolean) {
            AnalyticsProviderAdapter.AnalyticsProviderType.entries.find {
                it.value.equals(providerName, true)
            }?.run {
                providerMap[this]?.apply {
                    this.isEnable = isEnable
                }
            }
        }
    }
}
