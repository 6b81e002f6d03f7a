/*
 * Connects the analytics layer to the Adjust SDK. Credentials come from Configuration first and
 * fall back to the provider JSON. A table mapping event names to Adjust event tokens is built from
 * that JSON's events section. init must run first: it fills the table, builds an AdjustConfig
 * whose environment depends on the zone, starts the SDK and tracks the launch intent. Later
 * lifecycle, event and revenue calls act only when isEnable is true, while consent, user id and
 * referrer calls go to Adjust unconditionally.
 */
package com.galvivo.analytics.provider.adjust

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustReferrerReceiver
import com.adjust.sdk.AdjustThirdPartySharing
import com.galvivo.Analytics
import com.galvivo.Logger
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray

object AnalyticsProviderAdjust : AnalyticsProviderAdapter(AnalyticsProviderType.ADJUST) {
    /**
     * Accepts "event" as either an array or a single object; a single object is wrapped in a
     * one-element array, and a missing "events" section yields an empty array.
     */
    private val events by lazy {
        providerJsonObject.optJSONObject(KEY_events)?.run {
            val jsonArray = optJSONArray(KEY_event)
            if (jsonArray == null) {
                JSONArray().apply {
                    optJSONObject(KEY_event)?.let {
                        put(it)
                    }
                }
            } else {
                jsonArray
            }
        } ?: JSONArray()
    }

    private val KEY by lazy {
        Configuration.adjustKey.run { if (isBlank()) null else this }
            ?: providerJsonObject.optString(KEY_key, "")
    }

    /**
     * Same fallback as KEY; this value and the four INFO values below must all be non-blank and
     * numeric for the app secret to be set.
     */
    private val SECRET_ID by lazy {
        Configuration.adjustSecretId.run { if (isBlank()) null else this }
            ?: providerJsonObject.optString(KEY_secretId, "")
    }

    private val INFO1 by lazy {
        Configuration.adjustInfo1.run { if (isBlank()) null else this }
            ?: providerJsonObject.optString(KEY_info1, "")
    }

    private val INFO2 by lazy {
        Configuration.adjustInfo2.run { if (isBlank()) null else this }
            ?: providerJsonObject.optString(KEY_info2, "")
    }

    private val INFO3 by lazy {
        Configuration.adjustInfo3.run { if (isBlank()) null else this }
            ?: providerJsonObject.optString(KEY_info3, "")
    }

    private val INFO4 by lazy {
        Configuration.adjustInfo4.run { if (isBlank()) null else this }
            ?: providerJsonObject.optString(KEY_info4, "")
    }

    private fun setProviderEventData() {
        events.let { events ->
            for (i in 0 until events.length()) {
                events.optJSONObject(i)?.let {
                    try {
                        val name = it.getString(KEY_name)
                        val value = it.getString(KEY_value)
                        if (name.isNotBlank() && value.isNotBlank()) {
                            providerEvent[name] = value
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    override fun init(
        did: String?,
        analyticsId: String?,
        onCreateIntent: Intent?
    ): Boolean {

        // The table is filled before the key check, so providerEvent holds tokens even when init
        // returns false.
        setProviderEventData()

        if (KEY.isBlank()) {
            Log.e("HIVE", "Adjust key empty ")
            return false
        }


        // Only HiveZoneType.REAL reports to production; every other zone goes to the sandbox.
        val zoneType = Configuration.zone
        val environment = when (zoneType) {
            HiveZoneType.REAL -> AdjustConfig.ENVIRONMENT_PRODUCTION
            else -> AdjustConfig.ENVIRONMENT_SANDBOX
        }

        val config = AdjustConfig(HiveCoreInitializer.getInitContext(), KEY, environment)

        // Added before Adjust.onCreate, so "did" is attached to sessions from the start; a null or
        // blank did adds nothing.
        if (!did.isNullOrBlank()) {
            Adjust.addSessionCallbackParameter("did", did)
        }

        // The app secret is applied only when all of its values are present.
        if (SECRET_ID.isBlank() || INFO1.isBlank() || INFO2.isBlank() || INFO3.isBlank() || INFO4.isBlank()) {
            Logger.d(message = "<Adjust> more than one of setAppSecret value is empty.")
        } else {
            // toLong throws on non-numeric text. runCatching turns that into a warning, and the
            // SDK then starts without an app secret while init still returns true.
            runCatching {
                config.setAppSecret(
                    SECRET_ID.toLong(),
                    INFO1.toLong(),
                    INFO2.toLong(),
                    INFO3.toLong(),
                    INFO4.toLong(),
                )
                Logger.d(message = "<Adjust> setAppSecret value applied")
            }.onFailure {
                Logger.w(message = "<Adjust> setAppSecret failed.\nThrowable : ${it.message}")
            }
        }


        Adjust.onCreate(config)

        // Defaults to "" when no token is stored, and that empty value is still passed to Adjust.
        val pushToken = Property.INSTANCE.getValue("push.regid_fcm", "")
        Adjust.setPushToken(pushToken, HiveCoreInitializer.getInitContext())

        // Adjust.onResume is called directly after the deeplink is tracked, so the session starts
        // without a separate onResume call through this provider.
        trackDeeplink(onCreateIntent)
        Adjust.onResume()
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        when {
            isEnable -> trackDeeplink(intent)
            else -> {
            }
        }
    }

    override fun onPause() {
        when {
            isEnable -> Adjust.onPause()
            else -> {
            }
        }
    }

    /**
     * Not guarded by isEnable; each call creates a fresh receiver and forwards the broadcast to
     * it.
     */
    override fun onReferrerReceive(context: Context, intent: Intent) {
        AdjustReferrerReceiver().onReceive(context, intent)
    }

    override fun onResume() {
        when {
            isEnable -> Adjust.onResume()
            else -> {
            }
        }
    }

    override fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
        when {
            isEnable -> {
                val (revenue, currency) = Pair(analyticsAdRevenue.revenue, analyticsAdRevenue.currency)
                // This exact, case-sensitive match rewrites the caller's object, so it keeps
                // "adx_sdk" afterwards. Other platform names pass through unchanged.
                if(analyticsAdRevenue.adPlatform =="ADX"){
                    analyticsAdRevenue.adPlatform = "adx_sdk"
                }
                AdjustAdRevenue(analyticsAdRevenue.adPlatform).run {
                    setRevenue(revenue, currency)
                    setAdRevenueUnit(analyticsAdRevenue.adUnitId)
                    setAdRevenuePlacement(analyticsAdRevenue.adPlacement)
                    Adjust.trackAdRevenue(this)
                }
            }

            else -> {

            }
        }
    }

    override fun sendEvent(eventName: String) {
        when {
            isEnable -> {
                // An empty table returns early. Names with no mapped token are ignored, and the
                // mapped value is the Adjust event token, not the name.
                if(providerEvent.isEmpty()) return
                providerEvent[eventName]?.let { Adjust.trackEvent(AdjustEvent(it)) }
            }

            else -> {

            }
        }
    }

    /**
     * Sends a revenue event to Adjust.
     *
     * The event is sent only when the provider is enabled and [eventName] is mapped
     * to an Adjust event token.
     *
     * @param analyticsRevenue An object containing revenue details such as price,
     *                       currency, order id, pid, title, quantity and revenue.
     */
    override fun sendRevenueEvent(eventName : String, analyticsRevenue: Analytics.AnalyticsRevenue) {
        when {
            isEnable -> {
                // The lambda parameter shadows eventName and holds the mapped token. The price is
                // used both as the tracked revenue and as a callback string; for example, 1.99
                // becomes "1.99".
                providerEvent[eventName]?.let { eventName ->
                    AdjustEvent(eventName).apply {
                        setRevenue(analyticsRevenue.getPriceDouble(), analyticsRevenue.currency)
                        setOrderId(analyticsRevenue.refId)
                        addCallbackParameter(EventKeys.price, analyticsRevenue.getPriceDouble().toString())
                        addCallbackParameter(EventKeys.currency, analyticsRevenue.currency)
                        addCallbackParameter(EventKeys.orderId, analyticsRevenue.refId)
                        addCallbackParameter(EventKeys.pid, analyticsRevenue.pid)
                        addCallbackParameter(EventKeys.title, analyticsRevenue.title)
                        addCallbackParameter(EventKeys.serverId, Configuration.serverId)
                        addCallbackParameter(EventKeys.quantity, analyticsRevenue.itemCount.toString())
                        addCallbackParameter(EventKeys.revenue, analyticsRevenue.revenue.toString())
                        Adjust.trackEvent(this)
                    }
                }
            }

            else -> {

            }
        }
    }


    override fun setConsent(settings: Map<String, String>) {
        // Only the exact string "granted" counts. A missing key or any other value, such as
        // "denied", is treated as not granted.
        val ad_user_data = settings["ad_user_data"] ==  "granted"
        val ad_personalization = settings["ad_personalization"] ==  "granted"

        // When both are denied, sharing is turned off and no granular options or measurement
        // consent are sent. Otherwise sharing is on, each google_dma option is "1" or "0", and
        // measurement consent follows ad_personalization. For example, user data granted and
        // personalization denied sends "1", "0" and consent false.
        if(!ad_user_data && !ad_personalization) {
            //파트너쉽과 측정 값 모두 false 인 경우
            LoggerImpl.d("[AnalyticsProviderAdjust] setConsent: trackThirdPartySharing false")
            val adjustThirdPartySharing = AdjustThirdPartySharing(false)
            Adjust.trackThirdPartySharing(adjustThirdPartySharing);
        } else {
            LoggerImpl.d("[AnalyticsProviderAdjust] setConsent: adUserData($ad_user_data), adPersonalization($ad_personalization) ");
            //파트너쉽과 측정 값 중 하나 true 인 경우
            var adjustThirdPartySharing = AdjustThirdPartySharing(true)
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", if (ad_user_data) "1" else "0")
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", if (ad_personalization) "1" else "0")
            Adjust.trackThirdPartySharing(adjustThirdPartySharing)
            Adjust.trackMeasurementConsent(ad_personalization);
        }
    }

    override fun setCustomUserId(userId: String?) {
        when{
            // TextUtils.isEmpty is true for null and "", so either removes "vid"; a
            // whitespace-only id is still added.
            !TextUtils.isEmpty(userId) -> {
                Adjust.addSessionCallbackParameter("vid", userId)
            }
            else -> {
                Adjust.removeSessionCallbackParameter("vid")
            }
        }
    }

    /**
     * A null intent, or one without a data URI, does nothing; otherwise the URI is handed to
     * Adjust with the init context.
     */
    fun trackDeeplink(intent: Intent?) {
        intent?.let {
            it.data?.run {
                Adjust.appWillOpenUrl(this, HiveCoreInitializer.getInitContext())
            }
        }
    }

    /**
     * Callback parameter names that sendRevenueEvent attaches to every revenue event.
     */
    object EventKeys{
        const val price = "price"
        const val currency = "currency"
        const val orderId = "order_id"
        const val pid = "pid"
        const val title = "title"
        const val serverId = "server_id"
        const val quantity = "quantity"
        const val revenue = "revenue"
    }

    /**
     * Keys read from the provider JSON. The "@" names are looked up literally, for the credentials
     * and for each event entry's name and token.
     */
    private const val KEY_events = "events"
    private const val KEY_event = "event"
    private const val KEY_key = "@key"
    private const val KEY_secretId = "@secretId"
    private const val KEY_info1 = "@info1"
    private const val KEY_info2 = "@info2"
    private const val KEY_info3 = "@info3"
    private const val KEY_info4 = "@info4"
    private const val KEY_name = "@name"
    private const val KEY_value = "@value"

}
