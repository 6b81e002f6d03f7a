/*
 * Turns stored event names into Firebase event names using the provider's JSON config, then sends
 * plain, revenue and ad-revenue events through one FirebaseAnalytics instance, and also sets
 * consent, user ID and the collection switch. init must run first: it fills providerEvent from the
 * lazily parsed events array. sendEvent and sendRevenueEvent send nothing for a name that has no
 * mapping. Ad revenue skips the mapping and is logged under a fixed name. The FirebaseAnalytics
 * instance is built from HiveCoreInitializer.initContext the first time the object is accessed, so
 * that context has to be ready by then.
 */
package com.galvivo.analytics.provider.firebase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.galvivo.Analytics
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray

object AnalyticsProviderFirebase : AnalyticsProviderAdapter(AnalyticsProviderType.FIREBASE) {

    object EventKeys {
        const val serverId: String = "server_id"
        const val price: String = "price"
        const val currency: String = "currency"
        const val pid: String = "pid"
        const val orderId: String = "order_id"
        const val title: String = "title"
        const val quantity: String = "quantity"
        const val revenue: String = "revenue"
    }

    /**
     * FirebaseInitializer touches this object only after its listed dependencies, with
     * HiveCoreInitializer first, have run.
     */
    private val firebaseAnalytics: FirebaseAnalytics =
        FirebaseAnalytics.getInstance(HiveCoreInitializer.initContext)

    private const val KEY_events = "events"
    private const val KEY_event = "event"
    private const val KEY_name = "@name"
    private const val KEY_value = "@value"

    private val events: JSONArray by lazy {
        val eventsObj = providerJsonObject.optJSONObject(KEY_events)

        var eventsArr: JSONArray? = eventsObj?.optJSONArray(KEY_event)

        if (eventsArr == null) {
            eventsArr = JSONArray()

            val obj = eventsObj?.optJSONObject(KEY_event)

            if (obj != null) {
                eventsArr.put(obj)
            }
        }

        eventsArr
    }

    private fun setProviderEventData() {
        for (i in 0 until events.length()) {
            events.optJSONObject(i)?.let { eventObj ->
                try {
                    val storedEventName = eventObj.getString(KEY_name)
                    val providerEventName = eventObj.getString(KEY_value)

                    if (storedEventName.isNotBlank() && providerEventName.isNotBlank()) {
                        providerEvent[storedEventName] = providerEventName
                    }
                } catch (e: Exception) {

                }
            }
        }
    }

    override fun init(
        did: String?,
        analyticsId: String?,
        onCreateIntent: Intent?,
    ): Boolean {

        // The mapping loads before collection is turned on, so it is in place even when init
        // returns false.
        setProviderEventData()

        // Returns true only when enabling collection and logging both complete without throwing.
        return kotlin.runCatching {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true)

            LoggerImpl.d("[Analytics Firebase] AnalyticsProviderFirebase init success.")
        }.onFailure {
            LoggerImpl.w("[Analytics Firebase] init failed: $it")
        }.isSuccess
    }

    /**
     * The mapped name is trimmed before it is sent, so " fb_login " is logged as "fb_login". The
     * event carries no parameters.
     */
    override fun sendEvent(eventName: String) {
        if (isEnable) {
            if (providerEvent.isNotEmpty()) {
                providerEvent[eventName]?.let {
                    firebaseAnalytics.logEvent(it.trim(), null)
                }
            }
        }
    }

    override fun sendRevenueEvent(
        eventName: String,
        analyticsRevenue: Analytics.AnalyticsRevenue,
    ) {
        if (isEnable) {
            // Inside let, providerEvent is the mapped name and hides the map of the same name.
            providerEvent[eventName]?.let { providerEvent ->
                val params = Bundle().apply {
                    putString(EventKeys.price, analyticsRevenue.getPriceDouble().toString())
                    putString(EventKeys.currency, analyticsRevenue.currency ?: "")
                    putString(EventKeys.orderId, analyticsRevenue.refId ?: "")
                    putString(EventKeys.pid, analyticsRevenue.pid ?: "")
                    putString(EventKeys.title, analyticsRevenue.title ?: "")
                    putString(EventKeys.serverId, Configuration.serverId)
                    putString(EventKeys.quantity, analyticsRevenue.itemCount.toString())
                    putString(EventKeys.revenue, analyticsRevenue.revenue.toString())
                }

                firebaseAnalytics.logEvent(providerEvent.trim(), params)
            }
        }
    }

    override fun onReferrerReceive(context: Context, intent: Intent) {}

    /**
     * Needs only isEnable, with no event mapping, and always logs as "ad_impression". The revenue
     * value is sent as a double without conversion.
     */
    override fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
        if (isEnable) {
            val valueMicros = analyticsAdRevenue.revenue
            val bundle =
                Bundle().apply { // Log ad revenue.
                    putString(FirebaseAnalytics.Param.AD_PLATFORM, analyticsAdRevenue.adPlatform) //	ad platform
                    putString(FirebaseAnalytics.Param.AD_UNIT_NAME, analyticsAdRevenue.adUnitId) // ad unit name
                    putString(FirebaseAnalytics.Param.AD_FORMAT, analyticsAdRevenue.adType) //	ad format
                    putDouble(FirebaseAnalytics.Param.VALUE, valueMicros)  // ad value
                    putString(FirebaseAnalytics.Param.CURRENCY, analyticsAdRevenue.currency)  // currency
                }
            firebaseAnalytics.logEvent("ad_impression", bundle)
        }
    }

    /**
     * A consent type is added only when its key is present and holds exactly "granted" or
     * "denied". For example {"ad_storage":"granted","analytics_storage":"maybe"} sets only
     * AD_STORAGE to GRANTED. Other keys or values are left out, so an empty map may be sent.
     */
    override fun setConsent(settings: Map<String, String>) {
        val newSettings = mutableMapOf<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>()
        settings["ad_storage"]?.run {
            when (this) {
                "granted" -> newSettings[FirebaseAnalytics.ConsentType.AD_STORAGE] = FirebaseAnalytics.ConsentStatus.GRANTED
                "denied" -> newSettings[FirebaseAnalytics.ConsentType.AD_STORAGE] = FirebaseAnalytics.ConsentStatus.DENIED
            }
        }
        settings["ad_user_data"]?.run {
            when (this) {
                "granted" -> newSettings[FirebaseAnalytics.ConsentType.AD_USER_DATA] = FirebaseAnalytics.ConsentStatus.GRANTED
                "denied" -> newSettings[FirebaseAnalytics.ConsentType.AD_USER_DATA] = FirebaseAnalytics.ConsentStatus.DENIED
            }
        }
        settings["ad_personalization"]?.run {
            when (this) {
                "granted" -> newSettings[FirebaseAnalytics.ConsentType.AD_PERSONALIZATION] = FirebaseAnalytics.ConsentStatus.GRANTED
                "denied" -> newSettings[FirebaseAnalytics.ConsentType.AD_PERSONALIZATION] = FirebaseAnalytics.ConsentStatus.DENIED
            }
        }
        settings["analytics_storage"]?.run {
            when (this) {
                "granted" -> newSettings[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE] = FirebaseAnalytics.ConsentStatus.GRANTED
                "denied" -> newSettings[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE] = FirebaseAnalytics.ConsentStatus.DENIED
            }
        }
        LoggerImpl.d("[AnalyticsProviderFirebase] setConsent : $newSettings")
        firebaseAnalytics.setConsent(newSettings)
    }

    /**
     * Unlike the send methods, this does not check isEnable.
     */
    override fun setCustomUserId(userId: String?) {
        firebaseAnalytics.setUserId(userId)
    }

    /**
     * Calls the base class first, then turns Firebase collection off, whether or not the provider
     * is enabled.
     */
    override fun trackUnder13() {
        super.trackUnder13()
        firebaseAnalytics.setAnalyticsCollectionEnabled(false)
    }
}
