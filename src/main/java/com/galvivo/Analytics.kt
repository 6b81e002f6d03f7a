package com.galvivo

import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.DataModel
import com.galvivo.logger.LoggerImpl
import java.io.InvalidObjectException
import java.io.Serializable
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Facilitates analytics functionalities
 *
 */
object Analytics {
    /**
     * The type of consent that is used to configure consent for Ad related data use or not
     */
    const val CONSENT_TYPE_AD_USER_DATA = "ad_user_data"

    /**
     * The type of consent that is used to configure consent for ad personalization
     */
    const val CONSENT_TYPE_AD_PERSONALIZATION = "ad_personalization"

    /**
     * The type of consent that is used to configure consent for Ad storing on the client device or not
     */
    const val CONSENT_TYPE_AD_STORAGE = "ad_storage"

    /**
     * The type of consent that is used to configure consent for Analytics storing on the client device or not
     */
    const val CONSENT_TYPE_ANALYTICS_STORAGE = "analytics_storage"

    /**
     * Status of the consent granted
     */
    const val CONSENT_GRANTED = "granted"

    /**
     * Status of the consent denied
     */
    const val CONSENT_DENIED = "denied"

    /**
     * Sets the logging to the analytical provider is enabled or disabled
     *
     * @param trackingType [TrackingType] Analytical tool type
     * @param isEnable Enable analytics logging
     */
    @JvmStatic
    fun setEnableTracker(trackingType: TrackingType, isEnable: Boolean) {
        LoggerImpl.apiCalledLog(TAG, "trackingType = ${trackingType.value}, isEnable = $isEnable")
        AnalyticsImpl.setEnableProvider(trackingType.value, isEnable)
    }

    /**
     * Sets the logging to the analytical provider is enabled or disabled
     *
     * @param name Analytical tool type name
     * @param isEnable Enable analytics logging
     */
    @JvmStatic
    fun setEnableTrackerWithName(name: String, isEnable: Boolean) {
        LoggerImpl.apiCalledLog(TAG, "name = $name, isEnable = $isEnable")
        AnalyticsImpl.setEnableProvider(name, isEnable)
    }

    /**
     * Send Event to Analytics tools.
     *
     * @param event [String]
     */
    @JvmStatic
    fun sendEvent(event: String) {
        LoggerImpl.apiCalledLog(TAG, "event = $event")
        AnalyticsImpl.sendEvent(event)
    }

    /**
     * Send the tutorial complete event to Analytics tools.
     */
    @JvmStatic
    fun sendTutorialComplete() {
        // Goes through sendEvent, so the predefined event name is logged like any other event.
        sendEvent(AnalyticsImpl.AnalyticsDefineEvent.TUTORIAL_COMPLETE.value)
    }

    /**
     * Send AnalyticsLog to Analytics tools.
     *
     * @param logData [Map]
     * @return Boolean result of sending the AnalyticsLog.
     */
    @JvmStatic
    fun sendAnalyticsLog(logData: Map<String, Any>): Boolean {
        String.format("logData = %s", logData).let {
            return AnalyticsImpl.sendAnalyticsLog(logData)
        }
    }

    /**
     * Send AnalyticsLog to Analytics tools.
     *
     * @param logData [JSONObject]
     * @return Boolean result of sending the AnalyticsLog.
     */
    @JvmStatic
    fun sendAnalyticsLog(logData: JSONObject): Boolean {
        String.format("logData = %s", logData).let {
            return AnalyticsImpl.sendAnalyticsLog(logData)
        }
    }

    /**
     * Send UserEntryFunnels for split testing.
     *
     * @param funnelTrack [String] - Data to be used to distinguish between groups in split testing.
     * @param optionTag [String] - Data saving user demographic information
     */
    @JvmStatic
    fun sendUserEntryFunnelsLogs(funnelTrack: String, optionTag: String) {
        String.format("funnelTrack = %s", funnelTrack).let {
            LoggerImpl.apiCalledLog(TAG, it)
            return AnalyticsImpl.sendUserEntryFunnelsLogs(funnelTrack, optionTag)
        }
    }

    /**
     * Returns the number of Analytics logs that remain to be sent.
     *
     * @return [Int] Remain Sends
     */
    @JvmStatic
    fun getRemainAnalyticsLogCount(): Int {
        return AnalyticsImpl.remainAnalyticsLogCount()
    }

    @JvmStatic
    fun sendAdRevenueEvent(analyticsAdRevenue: AnalyticsAdRevenue) {
        // The data class toString lists every field in the log line.
        String.format("analyticsAdRevenue = %s", analyticsAdRevenue.toString()).let {
            LoggerImpl.apiCalledLog(TAG, it)
            AnalyticsImpl.sendAdRevenueEvent(analyticsAdRevenue)
        }
    }

    /**
     * @param providerName String: The name of the provider. ex) IronSource, AppLovin, Adjust, Firebase
     * @param settings Map<String, String>: The parameters to set
     */
    @JvmStatic
    fun setConsent(providerName: String, settings: Map<String, String>) {
        LoggerImpl.apiCalledLog(TAG, "[$providerName]: $settings")
        AnalyticsImpl.setConsent(providerName, settings)
    }

    /**
     * @param providerName String: The name of the provider. ex) IronSource, AppLovin, Adjust, Firebase
     * @return Consent: The parameters granted
     */
    @JvmStatic
    fun getConsent(providerName: String): Map<String, String> {
        LoggerImpl.apiCalledLog(TAG, "providerName: $providerName")
        // The returned map is logged before it reaches the caller.
        return AnalyticsImpl.getConsent(providerName)
            .also { LoggerImpl.apiReturnLog(TAG, it.toString()) }
    }

    @JvmStatic
    fun showConsentMode(consentMode: ConsentMode?, listener: ConsentModeListener) {
        String.format("consentMode = %s", consentMode).let {
            LoggerImpl.apiCalledLog(TAG, it)
            AnalyticsImpl.showConsentMode(consentMode, listener)
        }
    }

    @JvmStatic
    fun showConsentModeIfRequire(checkCmp: Boolean = true, consentMode: ConsentMode?, listener: ConsentModeListener) {
        String.format("consentMode = %s", consentMode).let {
            LoggerImpl.apiCalledLog(TAG, it)
            AnalyticsImpl.showConsentModeIfRequire(checkCmp, consentMode, listener)
        }
    }

    /**
     * Returns the analytics tag.
     *
     */
    @JvmStatic
    fun getTAG(): String {
        return TAG
    }

    /**
     * Derived from the class's simple name, so renaming the object changes the tag that appears in
     * every log line written here.
     */
    private val TAG: String = Analytics::class.java.simpleName

    /**
     * Enum constants for analytics providers
     *
     * @property value name of the analytics tool
     */
    enum class TrackingType(val value: String) {
        /**
         * These values are the provider names passed to setEnableProvider.
         * setEnableTrackerWithName with the same string has the same effect.
         */
        SINGULAR("Singular"),
        ADJUST("Adjust"),
        APPSFLYER("AppsFlyer")
    }

    class Tracker(var trackingType: TrackingType, var name: String, var id: String, var key: String) : DataModel() {
        var secretId: String? = null
        var secretInfo1: String? = null
        var secretInfo2: String? = null
        var secretInfo3: String? = null
        var secretInfo4: String? = null
        /**
         * Starts as an empty map, never null.
         */
        var trackerEvents: Map<String, String> = HashMap()
    }

    fun interface ConsentModeListener {
        fun onConsentModeDismissed(result: ResultAPI, statusList: List<ConsentMode.ConsentStatus>)
    }

    data class AnalyticsRevenue(
        var pid: String? = null,
        var title: String? = null,
        var description: String? = null,
        var currency: String? = null,
        var amountMicros: Long = 0L,
        var formattedString: String? = null,
        var price: String? = null,
        var itemCount: Int = 1,
        var refId: String? = null,
    ) : Serializable {

        /**
         * NO DATA transmission
         *
         * @throws InvalidObjectException 유효하지않은 Object
         */
        @Throws(InvalidObjectException::class)
        private fun readObjectNoData() {
            // Java serialization calls this when the stream has no data for this class. It
            // restores the same defaults as the constructor: no micros and one item.
            amountMicros = 0
            itemCount = 1
        }

        /**
         * IAP Price.
         *
         * @return Double
         */
        fun getPriceDouble(): Double {
            // Fallback order: price, then amountMicros, then formattedString, then 0.0.
            if (price != null) {
                return try {
                    // 안드로이드 봐서 기기 설정에 영향 받음.
                    val format = NumberFormat.getInstance()
                    // Parsing uses the default locale, and NumberFormat reads only the leading
                    // number. "1,234.56" gives 1234.56 in a US locale. Text like "$1.99" has no
                    // leading number, so parsing throws and the catch branch runs.
                    val number = format.parse(price) as Number
                    number.toDouble()
                } catch (ignored: Exception) {
                    // 금액 숫자만 가져옴.
                    price!!.replace("[^0-9.]".toRegex(), "").toDoubleOrNull() ?: 0.0
                }
            } else {
                // price 가 없는 상태에서 unit.으로 fallback.
                return if (amountMicros != 0L) {
                    // amountMicros counts millionths of the currency unit, so 1990000 gives 1.99.
                    amountMicros.toDouble() / 1000000.0
                } else {
                    if (formattedString != null) {
                        // Same stripping as for price. "₩1,200" becomes 1200.0.
                        formattedString!!.replace("[^0-9.]".toRegex(), "").toDoubleOrNull() ?: 0.0
                    } else {
                        // unit, price, formattedString 이 모두 없는 케이스
                        0.0
                    }
                }
            }

        }

        /**
         * IAP Price.
         *
         * @return Float
         */
        fun getPriceFloat(): Float {
            if (price != null) {
                return try {
                    val format = NumberFormat.getInstance()
                    val number = format.parse(price) as Number
                    number.toFloat()
                } catch (ignored: Exception) {
                    price!!.replace("[^0-9.]".toRegex(), "").toFloatOrNull() ?: 0f
                }
            } else {
                return if (amountMicros != 0L) {
                    // Same micros rule as getPriceDouble, computed in Float.
                    amountMicros / 1000000f
                } else {
                    if (formattedString != null) {
                        formattedString!!.replace("[^0-9.]".toRegex(), "").toFloatOrNull() ?: 0f
                    } else {
                        0f
                    }
                }
            }
        }

        // 매출 구하기
        val revenue: Double
            get() = getPriceDouble() * itemCount

        companion object {
            /**
             * Fixed so that instances serialized earlier still deserialize. Changing it makes
             * those streams fail with InvalidClassException.
             */
            private const val serialVersionUID: Long = 4325983
        }

    }


    /**
     * @param title Title for the view, ex) We Value Your Privacy
     * @param companyName Description for the view, the companyName of the Configuration file is applied if there is no input.
     * @param privacyPolicy URL of the privacy policy
     * @param mainForm Description and Links for the main form
     * @param formList Description and Links for the view forms
     */
    class ConsentMode private constructor(
        val title: String,
        val companyName: String,
        val privacyPolicy: String,
        val mainForm: ConsentForm?,
        val formList: List<ConsentForm>
    ) {
        override fun toString(): String {
            var list = ""
            // Each form goes on its own indented line, after the form's own multi-line text.
            formList.forEach { list += "    $it\n" }

            return "companyName: $companyName\n" +
                    "privacyPolicy: $privacyPolicy\n" +
                    "mainForm: ${mainForm?.providerName}\n" +
                    "formList:\n$list"
        }

        @Throws(JSONException::class)
        fun toJson(): JSONObject {
            return JSONObject().also {
                it.put("title", title)
                it.put("companyName", companyName)
                it.put("privacyPolicy", privacyPolicy)
                // Omitted when there is no main form. fromJson reads it with optJSONObject, so
                // absence round-trips as no main form.
                if (mainForm != null) it.put("mainForm", mainForm.toJson())
                // The main form is also the first entry of formList, so it is written twice.
                // fromJson sets it from "mainForm" and then meets it again in the array, where
                // setMainForm replaces it in place. A round trip still ends with one main form.
                it.put("formList", JSONArray().also {
                    formList.forEach { form ->
                        it.put(form.toJson())
                    }
                })
            }
        }

        class Builder {
            private var title = ""
            /**
             * Defaults to the configured company name until setCompanyName is called.
             */
            private var companyName = com.galvivo.core.Configuration.companyName
            private var privacyPolicy = ""
            private var mainForm: ConsentForm? = null
            private var formList: MutableList<ConsentForm> = mutableListOf()

             fun addConsentForm(consentForm: ConsentForm) {
                 // Forms are routed by providerName: "main" becomes the main form, and any other
                 // name is appended in call order.
                 if (consentForm.isMainForm()) {
                     setMainForm(consentForm)
                 } else {
                     formList.add(consentForm)
                 }
            }

             fun build(): ConsentMode {
                return ConsentMode(title, companyName, privacyPolicy, mainForm, formList)
            }

             fun setCompanyName(companyName: String) {
                this.companyName = companyName
            }

             /**
              * This renames the passed form to "main", so the caller's object changes too. Any
              * earlier main form is dropped from formList and the new one goes in at index 0.
              * formList therefore holds at most one main form, and it is always first.
              */
             fun setMainForm(mainForm: ConsentForm) {
                mainForm.providerName = "main"
                this.mainForm = mainForm
                formList.firstOrNull { it.isMainForm() }?.let { formList.remove(it) }
                formList.add(0, mainForm)
            }

             fun setPrivacyPolicy(url: String) {
                this.privacyPolicy = url
            }

             fun setTitle(title: String) {
                this.title = title
            }
        }

        /**
         * @property providerName The name of the provider. ex) IronSource, AppLovin, Adjust, Firebase
         * @property retentionPeriod Information about the period of time during which consent for data retention is valid
         * ex) 26
         * @property dataUsageTitle Description of how the application data will be used
         * ex) Ad serving
         * @property dataUsageDescription Additional information on how data is used for the description given above
         * ex) Information helps us show ads you might be interested in, which helps fund the free content, product updates, and services you use.
         * @property personalizationTitle Description of what data personalization means and why consent is required
         * ex) Ad personalization
         * @property personalizationDescription Additional information for the description given above
         * ex) Information about your app use and activity contributes to more personalized ads that can help us fund the free products you use.
         * @property consentStatus Status of user consent for privacy.
         */
        class ConsentForm constructor(
            var providerName: String = ""
        ) {
             var retentionPeriod: Int = 0
             var dataUsageTitle = ""
             var dataUsageDescription = ""
             var personalizationTitle = ""
             var personalizationDescription = ""
             /**
              * Built from providerName once, at construction. Later renames, such as setMainForm
              * switching to "main", do not change consentStatus.providerName.
              */
             var consentStatus = ConsentStatus(providerName)

            fun isMainForm(): Boolean {
                // "main" is a reserved provider name, so a real provider with that name would be
                // treated as the main form.
                return providerName == "main"
            }

            override fun toString(): String {
                return "ConsentForm[$providerName] - " +
                        "retentionPeriod: $retentionPeriod\n" +
                        "    dataUsageTitle: $dataUsageTitle\n" +
                        "    dataUsageDescription: $dataUsageDescription\n" +
                        "    personalizationTitle: $personalizationTitle\n" +
                        "    personalizationDescription: $personalizationDescription\n"
            }
            @Throws(JSONException::class)
            fun toJson(): JSONObject {
                return JSONObject().also {
                    it.put("providerName", providerName)
                    it.put("retentionPeriod", retentionPeriod)
                    it.put("dataUsageTitle", dataUsageTitle)
                    it.put("dataUsageDescription", dataUsageDescription)
                    it.put("personalizationTitle", personalizationTitle)
                    it.put("personalizationDescription", personalizationDescription)
                    it.put("consentStatus", consentStatus.toJson())
                }
            }
            companion object {
                fun fromJson(json: JSONObject): ConsentForm {
                    return ConsentForm(json.optString("providerName")).apply {
                        // If any step throws, the fields already set are kept and the rest keep
                        // their defaults. The form is still returned.
                        runCatching {
                            retentionPeriod = json.optInt("retentionPeriod", 0)
                            dataUsageTitle = json.optString("dataUsageTitle")
                            dataUsageDescription = json.optString("dataUsageDescription")
                            personalizationTitle = json.optString("personalizationTitle")
                            personalizationDescription = json.optString("personalizationDescription")
                            // toJson nests the status as an object, and optString returns that
                            // object's JSON text, so it is parsed again here. A status stored as a
                            // JSON string also works. A blank value or unparsable text falls back
                            // to a denied status with this form's providerName.
                            consentStatus = json.optString("consentStatus").let {if (it.isNotBlank()) {
                                runCatching { ConsentStatus.fromJson(JSONObject(it)) }.getOrDefault(ConsentStatus(providerName))
                            }  else {
                                ConsentStatus(providerName)
                            }}
                        }
                    }
                }
            }
        }

        /**
         * @property providerName The name of the provider. ex) IronSource, AppLovin, Adjust, Firebase
         * @property consentDate Timestamp for consenting privacy
         * @property expiredDate Timestamp of the consent expiration date
         * @property consentForDataUsage Status of user consent for data use
         * @property consentForPersonalization Status of user consent for personalization
         * @property isExpired Boolean representing the current consent is expired or not
         */
        class ConsentStatus constructor(
            var providerName: String = ""
        ) {
             var consentDate: Long = 0
             var expiredDate: Long = 0
             /**
              * A new status grants nothing until grantDataUsage or grantPersonalization is called.
              */
             var consentForDataUsage = CONSENT_DENIED
             var consentForPersonalization = CONSENT_DENIED

            /**
             * True only when both data usage and personalization are granted.
             */
            val isGrantedAll: Boolean
                get() = isGrantedDataUsage && isGrantedPersonalization

            val isGrantedDataUsage: Boolean
                get() = consentForDataUsage == CONSENT_GRANTED

            val isGrantedPersonalization: Boolean
                get() = consentForPersonalization == CONSENT_GRANTED

             val isExpired: Boolean
                get() {
                    // Only granted data-usage consent can expire; a denied one is never reported
                    // as expired. If it is granted while expiredDate is still 0, it counts as
                    // expired at once.
                    return if (!isGrantedDataUsage) {
                        false
                    } else {
                        val currentTime = Calendar.getInstance().timeInMillis
                        currentTime > expiredDate
                    }
                }

             /**
              * Stamps now and now plus retentionPeriod months; the grant flags are not touched.
              * Calendar keeps the day within the target month, so Jan 31 plus 1 month gives the
              * last day of February. A period of 0 makes expiredDate equal consentDate, which
              * means expired right after.
              */
             fun consent(retentionPeriod: Int) {
                val calendar = Calendar.getInstance()
                consentDate = calendar.timeInMillis
                calendar.add(Calendar.MONTH, retentionPeriod)
                expiredDate = calendar.timeInMillis
            }

             fun denyDataUsage() {
                consentForDataUsage = CONSENT_DENIED
            }

             fun denyPersonalization() {
                consentForPersonalization = CONSENT_DENIED
            }

             fun grantDataUsage() {
                consentForDataUsage = CONSENT_GRANTED
            }

             fun grantPersonalization() {
                consentForPersonalization = CONSENT_GRANTED
            }
            override fun toString(): String {
                val sf: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                val calendar = Calendar.getInstance()

                calendar.timeInMillis = consentDate
                var consentDate = sf.format(calendar.time)
                calendar.timeInMillis = expiredDate
                var expiredDate = sf.format(calendar.time)
                return "ConsentStatus[$providerName]\n" +
                        "    consentForDataUsage($consentForDataUsage)\n" +
                        "    consentForPersonalization($consentForPersonalization)\n" +
                        "    consentDate: $consentDate\n" +
                        "    expiredDate: $expiredDate\n"
            }
            @Throws(JSONException::class)
            fun toJson(): JSONObject {
                return JSONObject().also {
                    it.put("providerName", providerName)
                    it.put("consentForDataUsage", consentForDataUsage)
                    it.put("consentForPersonalization", consentForPersonalization)
                    it.put("consentDate", consentDate)
                    it.put("expiredDate", expiredDate)
                }
            }

            companion object {
                fun fromJson(json: JSONObject): ConsentStatus {
                    return ConsentStatus(json.optString("providerName")).apply {
                        // Missing fields fall back to denied consent and 0 timestamps, matching a
                        // freshly built status.
                        consentForDataUsage = json.optString("consentForDataUsage", CONSENT_DENIED)
                        consentForPersonalization = json.optString("consentForPersonalization", CONSENT_DENIED)
                        consentDate = json.optLong("consentDate", 0)
                        expiredDate = json.optLong("expiredDate", 0)
                    }
                }
            }
        }

        companion object {
            fun fromJson(json: JSONObject?): ConsentMode? {
                // A null input gives null. Any non-null object gives a ConsentMode, even if every
                // key is absent.
                return if (json == null) null else ConsentMode.Builder().also {
                    it.setTitle(json.optString("title"))
                    // Always called here. A missing key gives an empty string, which replaces the
                    // configured default from the builder.
                    it.setCompanyName(json.optString("companyName"))
                    it.setPrivacyPolicy(json.optString("privacyPolicy"))
                    json.optJSONObject("mainForm")?.let { form ->
                        ConsentForm.fromJson(form)?.let { f-> it.setMainForm(f) }
                    }
                    // If an entry in the array is not an object, optJSONObject yields null. The
                    // non-null parameter check then throws, and reading stops there. Forms added
                    // before that entry stay in the result.
                    runCatching {
                        json.optJSONArray("formList")?.let { forms ->
                            for (i in 0 until forms.length()) {
                                it.addConsentForm(ConsentForm.fromJson(forms.optJSONObject(i)))
                            }
                        }
                    }
                }.build()
            }
        }
    }

    data class AnalyticsAdRevenue constructor(
        var revenue: Double = 0.0,
        var adPlatform: String = "",
        var adUnitId: String = "",
        var adType: String = "",
        var adPlacement: String = "",
        var currency: String = "USD"
    )
}
