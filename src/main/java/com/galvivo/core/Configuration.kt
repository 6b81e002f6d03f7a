package com.galvivo.core

import android.util.Base64
import com.galvivo.core.configuration.HiveInterfaceType
import com.galvivo.core.configuration.HiveLanguage
import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.core.configuration.HiveZoneType
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * Class created to contain setup data
 */
object Configuration {
    // Property related info
    private const val CORE_CONFIG = "hivecoreconfig.dat"
    /**
     * These keys name entries in the persisted config file; renaming one drops the value saved
     * under the old key.
     */
    private const val COMPANY = "coreconfig.company"
    private const val COMPANY_NAME = "coreconfig.company_name"
    private const val COMPANY_INDEX = "coreconfig.company_index"
    private const val APP_INDEX = "coreconfig.app_index"
    private const val GAME_ID = "coreconfig.game_id"
    private const val HIVE_LANGUAGE = "coreconfig.hive_language"
    private const val HIVE_ANALYTICS_ID = "coreconfig.hive_analytics_id"
    private const val HIVE_AGE_GATE_U13 = "coreconfig.hive_age_gate_u13"
    private const val MIRROR_URL = "coreconfig.mirror_url"
    private const val WHITELIST_DOMAIN = "coreconfig.whitelist_domain"
    private const val IS_OFFLINE_MODE = "coreconfig.is_offline_mode"
    private const val IS_CCU_DEACTIVATE = "coreconfig.is_ccu_deactivate"
    const val HIVE_COUNTRY_DEFAULT = "UNKNOWN"
    private val HIVE_LANGUAGE_DEFAULT = HiveLanguage.LanguageEN

    /**
     * Zone Type
     */
    var zone = HiveZoneType.REAL

    /**
     * Use to set read timeout
     */
    var readTimeoutSeconds: Int = 8

    /**
     * Use to set connect timeout
     */
    var connectTimeoutSeconds: Int = 8

    /**
     * Use to set if re-attempt a network connection when it fails
     */
    var retryNetwork: Boolean = true


    /**
     * Company ID
     */
    var company = ""
        get() {
            // A blank field falls back to the stored value on every read; the stored value is not
            // copied into the field.
            if (field.isBlank()) {
                return PropertyManager.getInstance(CORE_CONFIG).get(COMPANY) ?: ""
            }
            return field
        }
        set(value) {
            if (company != value) {
                field = value

                PropertyManager.getInstance(CORE_CONFIG).apply {
                    // Blank values remove the key instead of storing an empty string.
                    if (value.isBlank()) remove(COMPANY) else set(COMPANY, value)
                    write()
                }
            }
        }

    /**
     * Company Name
     */
    var companyName = ""
        get() {
            if (field.isBlank()) {
                return PropertyManager.getInstance(CORE_CONFIG).get(COMPANY_NAME) ?: ""
            }
            return field
        }
        set(value) {
            if (companyName != value) {
                field = value

                PropertyManager.getInstance(CORE_CONFIG).apply {
                    if (value.isBlank()) remove(COMPANY_NAME) else set(COMPANY_NAME, value)
                    write()
                }
            }
        }

    /**
     * Company ID Index
     */
    var companyIndex = -1
        get() {
            // Zero or negative means unset and falls back to storage. The stored text is parsed
            // with toInt, so it must be a decimal integer.
            if (field > 0) {
                return field
            }
            return PropertyManager.getInstance(CORE_CONFIG)[COMPANY_INDEX]?.toInt() ?: -1
        }
        set(value) {
            if (companyIndex != value) {
                field = value

                PropertyManager.getInstance(CORE_CONFIG).apply {
                    // Values of zero or less remove the key, matching the getter's unset rule.
                    if (value <= 0) remove(COMPANY_INDEX) else set(COMPANY_INDEX, value.toString())
                    write()
                }
            }
        }

    /**
     * App Index
     */
    var appindex = -1
        get() {
            if (field > 0) {
                return field
            }
            return PropertyManager.getInstance(CORE_CONFIG)[APP_INDEX]?.toInt() ?: -1
        }
        set(value) {
            if (appindex != value) {
                field = value

                PropertyManager.getInstance(CORE_CONFIG).apply {
                    if (value <= 0) remove(APP_INDEX) else set(APP_INDEX, value.toString())
                    write()
                }
            }
        }

    /**
     * Game ID
     */
    var gameId = ""
        get() {
            if (field.isBlank()) {
                return PropertyManager.getInstance(CORE_CONFIG).get(GAME_ID) ?: ""
            }
            return field
        }
        set(value) {
            if (gameId != value) {
                field = value

                PropertyManager.getInstance(CORE_CONFIG).apply {
                    if (value.isBlank()) remove(GAME_ID) else set(GAME_ID, value)
                    write()
                }
            }
        }

    /**
     * App ID
     */
    var appId = Product.getAppIdentifier() ?: ""

    /**
     * Hive Certification Key
     */
    var hiveCertificationKey = ""

    /**
     * Channel
     */
    var channel = "C2S"

    /**
     * Market
     */
    var market = ""

    /**
     * Server ID
     */
    var serverId = ""

    /**
     * SDK Version
     */
    var sdkVersion = "4.24.3.0"

    /**
     * SDK Release vs Debug track info
     */
    var trackVersion = "Release"

    /**
     * sdk build time
     */
    var sdkBuildTime = "202408300942"

    /**
     * Game Language
     */
    var gameLanguage = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_LANGUAGE).let {
        // A stored value is used as is; resolution, and its side effects of writing storage and
        // updating the locale, run only when nothing is stored.
        if (it.isNullOrBlank()) processLanguage(null) else it
    }
        set(value) {
            field = processLanguage(value)
        }

    /**
     * Hive Theme
     */
    var hiveTheme: HiveTheme = HiveTheme.HiveLight

    /**
     * Hive Orientation
     */
    var hiveOrientation: HiveOrientation = HiveOrientation.UNDEFINED

    /**
     * Hive Standard Timezone
     */
    var timezone: JSONObject = JSONObject()
        set(value) {
            // Write-once: only the first non-empty object is kept. Assigning an empty object
            // leaves it open for a later assignment.
            if (field.length() <= 0) {
                field = value
            }
        }

    /**
     * Country Code of IP that's accessed
     */
    var hiveCountry = HIVE_COUNTRY_DEFAULT
        set(value) {
            // Write-once while the value is still HIVE_COUNTRY_DEFAULT; assigning that default
            // again keeps it open.
            if (field == HIVE_COUNTRY_DEFAULT) {
                field = value
            }
        }

    /**
     * Analytics key
     */
    val analyticsId by lazy {
        // The stored ID is reused when it parses as a UUID; a missing or unparsable value is
        // replaced by a new random UUID, which is written back so later launches report the same
        // ID.
        (PropertyManager.getInstance(CORE_CONFIG).get(HIVE_ANALYTICS_ID)?.let {
            try {
                UUID.fromString(it)
            } catch (e: Exception) {
                Logger.coreLog("load AnalyticsId exception : $e", Logger.LogType.Warning)
                null
            }
        } ?: UUID.randomUUID().let {
            PropertyManager.getInstance(CORE_CONFIG).set(HIVE_ANALYTICS_ID, it.toString())
            PropertyManager.getInstance(CORE_CONFIG).write()
            it
        }).let { uuid ->
            // UUID를 byte array로 변환
            val byteBuffer = ByteBuffer.wrap(ByteArray(16))
            // Little-endian puts with the low half first give the UUID's standard 16-byte order
            // fully reversed. Changing the order or the byte order changes the ID reported for
            // every existing install.
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
            byteBuffer.putLong(uuid.leastSignificantBits)
            byteBuffer.putLong(uuid.mostSignificantBits)
            // 16 bytes always encode to 24 Base64 characters, ending in "==", on one line.
            Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP)
        }
    }

    /**
     * Age gate status for users under 13
     */
    var ageGateU13 = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_AGE_GATE_U13, "false").toBoolean()
        set(value) {
            // The setter persists only on change, compared with the in-memory value loaded at
            // startup.
            if (field != value) {
                field = value

                PropertyManager.getInstance(CORE_CONFIG).apply {
                    set(HIVE_AGE_GATE_U13, value.toString())
                    write()
                }
            }
        }

    /**
     * Hive Interface Type. Can be set only once; V4 when not set.
     */
    var hiveInterfaceType: HiveInterfaceType? = null
        get() {
            return field ?: HiveInterfaceType.V4
        }
        set(value) {
            // First non-null assignment wins; assigning null leaves it unset, and the getter
            // reports V4 meanwhile.
            if (field == null) {
                field = value
            }
        }

    /**
     * UrlEncode
     */
    var isUrlEncode = "Y"


    /**
     * Mirror URL
     */
    var mirrorUrl = PropertyManager.getInstance(CORE_CONFIG)[MIRROR_URL]
        set(value) {
            if (field != value) {
                field = value

                PropertyManager.getInstance(CORE_CONFIG).apply {
                    // Only null removes the key; an empty string is stored as is, unlike the
                    // string properties above.
                    if (value == null) remove(MIRROR_URL) else set(MIRROR_URL, value)
                    write()
                }
            }
        }

    /**
     * Use Mirror URL directly
     */
    var isMirrorUrlDirect : Boolean = false

    /**
     * Whitelist Domains
     */
    var whiteListDomains = PropertyManager.getInstance(CORE_CONFIG)[WHITELIST_DOMAIN]
        set(value) {
            if (field != value) {
                field = value

                PropertyManager.getInstance(CORE_CONFIG).apply {
                    if (value == null) remove(WHITELIST_DOMAIN) else set(
                        WHITELIST_DOMAIN,
                        value
                    )
                    write()
                }
            }
        }

    /**
     * Agreement CheckPoint
     */
    var agreementDetermineBase = "device"

    /**
     * Session ID
     */
    val sessionId by lazy { HiveTime.getHiveTime().time / 1000 }

    /**
     * Google serverClientId
     */
    var googleServerClientId = ""

    /**
     * Google Play Games serverClientId
     */
    var googlePlayGamesServerClientId = ""

    /**
     * WECHAT - Secret
     */
    var wechatSecret = ""

    /**
     * WECHAT - Payment Key
     */
    var wechatPaymentKey = ""

    /**
     * Adjust - Key
     */
    var adjustKey = ""

    /**
     * Adjust - Secret ID
     */
    var adjustSecretId = ""

    /**
     * Adjust - Info1
     */
    var adjustInfo1 = ""

    /**
     * Adjust - Info2
     */
    var adjustInfo2 = ""

    /**
     * Adjust - Info3
     */
    var adjustInfo3 = ""

    /**
     * Adjust - Info4
     */
    var adjustInfo4 = ""

    /**
     * Singular - Secret Key
     */
    var singularKey = ""

    /**
     * Appsflyer Key
     */
    var appsflyerKey = ""

    /**
     * Hive 커뮤니티 URL
     */
    var hiveCommunityUrl = ""

    /**
     * Google Support Legacy In App Billing
     */
    var googleLegacySupport = false

    /**
     * Use allow Hercules
     */
    var useHercules = true

    /**
     * Use Shop Banner Display
     */
    var crossPromotionBannerShowing = true

    /**
     * Is Offline Mode
     */
    var isOfflineMode = false
        get() = PropertyManager.getInstance(CORE_CONFIG).get(IS_OFFLINE_MODE, "false").toBoolean()
        set(value) {
            // The getter always reads storage; the field only records the last value set in this
            // process, and the setter compares against the stored value through the getter.
            if (isOfflineMode != value) {
                field = value

                PropertyManager.getInstance(CORE_CONFIG).apply {
                    set(IS_OFFLINE_MODE, value.toString())
                    write()
                }
            }
        }

    /**
     * ChinaMarket Vivo openId
     */
    var chinaMarketVivoOpenId = ""

    /**
     * ChinaMarket Vivo appId
     */
    var chinaMarketVivoAppId = ""

    /**
     * Facebook permission list
     */
    var facebookPermissionList : List<String>? = null


    /**
     * Unsupported UA share types
     */
    var unsupportedUAShareType : List<String>? = null

    /**
     * is running in Facebook cloud
     */
    val isRunningInFacebookCloud by lazy {
        // Evaluated once, on first access; true only when that class can be loaded.
        runCatching {
            Class.forName("com.galvivo.FacebookCloud")
        }.isSuccess
    }

    /**
     * Is CCU deactivated
     */
    var isCcuDeactivate = false
        get() = PropertyManager.getInstance(CORE_CONFIG).get(IS_CCU_DEACTIVATE, "false").toBoolean()
        set(value) {
            if (isCcuDeactivate != value) {
                field = value

                PropertyManager.getInstance(CORE_CONFIG).apply {
                    set(IS_CCU_DEACTIVATE, value.toString())
                    write()
                }
            }
        }

    /**
     * google player service min version
     */
    var minGooglePlayServices: Int = 0

    var metaData: JSONObject? = null

    /**
     * Lookup order is script form, then language_country, then bare language, then the default.
     * For example, "zh" with country TW and no script resolves to "zh-hant" through the "zh_TW"
     * key; "en" with country US finds no "en_US" key and resolves to "en".
     */
    private fun processLanguage(
        inputLanguage: String?
    ): String {
        /* Algorithm */
        //1. Receive the language parameter from Controller. If nothing was received, use the OS language or the default value.
        //2. Read the list of languages and use try/catch to do standardization and conversion.
        //3. Store and return the format that's properly converted.

        /* Strategy */
        //Convert the language into the standardized format used by SDK. Unlike ISO, certain languages accept
        //the country code at the back. For instance, Chinese uses the country code at the back to differentiate simple and traditional languages.
        //   1) Language with script: 'currentLanguage-script', e.g. 'zh-hans', 'zh-hant'
        //   2) Language for country_code: 'currentLanguage_country_code', e.g. 'zh_CN', 'zh_TW'
        //   3) Language for ISO Standard: 'currentLanguage', e.g. 'en'
        //   If none of them matches, the default language is used.

        var acceptLanguage: String

        //Step 0. Receive the language parameter from Controller. If nothing was received, use the accepted information.
        acceptLanguage = if (inputLanguage.isNullOrBlank()) {
            //Since Controller didn't pass the language info to Config, read the optimal language type
            Platform.getLanguage() ?: HIVE_LANGUAGE_DEFAULT.value
        } else {
            //Since Controller passed the info to Config, read as is
            inputLanguage
        }

        //Step 1. Read the list of languages and use try/catch to do standardization and conversion.
        val jsonDataStandardLanguageTable = run {
            try {
                //Save the scope of languageTable. Save all languages that are listed as Key-Value pairs.
                JSONObject("{\"ko\":\"ko\",\"en\":\"en\",\"ja\":\"ja\",\"zh-hans\":\"zh-hans\",\"zh-hant\":\"zh-hant\",\"ru\":\"ru\",\"de\":\"de\",\"fr\":\"fr\",\"es\":\"es\",\"id\":\"id\",\"th\":\"th\",\"tr\":\"tr\",\"vi\":\"vi\",\"it\":\"it\",\"pt\":\"pt\",\"ar\":\"ar\",\"zh\":\"exception\",\"zh_HK\":\"zh-hant\",\"zh_TW\":\"zh-hant\",\"zh_MO\":\"zh-hant\",\"zh_CN\":\"zh-hans\",\"zh_SG\":\"zh-hans\"}")
            } catch (e: JSONException) {
                Logger.coreLog("[Configuration] processLanguage() jsonDataStandardLanguageTable e: ${e.message}", Logger.LogType.Warning)
                JSONObject()
            }
        }

        //Save the languageTable of exceptional cases. Chinese differs based on country,
        //so a separate list is used for languages marked as 'exception' in the standard table.
        val jsonDataExceptionLanguageTable = run {
            try {
                //'exception' in 'jsonDataStandardLanguageTable' is resolved through this table.
                JSONObject("{\"zh\":\"zh-hant\"}")
            } catch (e: JSONException) {
                Logger.coreLog("[Configuration] processLanguage() jsonDataExceptionLanguageTable e: ${e.message}", Logger.LogType.Warning)
                JSONObject()
            }
        }

        //Get the Android scriptCode. Smallest scope for country_script_running. For instance, the scope consists of combinations in a form such as en_Hant_TW.
        var scriptCode : String? = try {
            (Locale.getDefault().javaClass.getMethod("getScript")
                    .invoke(Locale.getDefault()) as String).lowercase(Locale.US)
        } catch (e: Exception) {
            // Any failure leaves scriptCode null, which skips step 2-1.
            e.stackTrace
            null
        }

        var currentLanguage: String? = null

        //This is the default Android locale information. This is to use the default information on the Android mobile environment.
        // In usual cases, it can be used as the search criteria.
        // However, in more common cases where users are forced to change the language,
        // the language information of the mobile's locale will not match.
        var countryCode: String?

        //2-1. language with script information
        //  e.g: How data is listed in languageTable -> zh-hans, zh-hant
        if (scriptCode != null) {
            // Script codes are lowercased to match table keys such as "zh-hans".
            val language = String.format("%s-%s", acceptLanguage.lowercase(Locale.US), scriptCode)
                .lowercase(Locale.US)
            try {
                currentLanguage = jsonDataStandardLanguageTable.opt(language) as? String
            } catch (e: Exception) {
                Logger.coreLog("[Configuration] processLanguage() scriptCode e: ${e.message}", Logger.LogType.Warning)
            }
        }

        // The country is uppercased and the language lowercased so keys like "zh_TW" match
        // exactly.
        countryCode = Locale.getDefault().country.uppercase(Locale.US)

        //2-2. country information
        //e.g: How data is listed in languageTable -> zh_TW
        if (currentLanguage == null) {
            val lang = String.format(
                "%s_%s",
                acceptLanguage.lowercase(Locale.US),
                countryCode
            )
            try {
                currentLanguage = jsonDataStandardLanguageTable.opt(lang) as? String
            } catch (e: Exception) {
                Logger.coreLog("[Configuration] processLanguage() countryCode e: ${e.message}", Logger.LogType.Warning)
            }
        }

        //2-3. language information
        //e.g: How data is listed in languageTable -> ko, en, ja...
        if (currentLanguage == null) {
            val language = acceptLanguage.lowercase(Locale.US)
            try {
                val strResult = (jsonDataStandardLanguageTable.opt(language) as? String)
                // "exception" is a marker, not a language; it sends the lookup to the exception
                // table, so bare "zh" becomes "zh-hant".
                if (strResult == "exception") {
                    val objResult = (jsonDataExceptionLanguageTable.opt(language) as? String)
                    currentLanguage = objResult
                } else {
                    currentLanguage = strResult
                }
            } catch (e: Exception) {
                Logger.coreLog("[Configuration] processLanguage() currentLanguage e: ${e.message}", Logger.LogType.Warning)
            }
        }

        //Last: If nothing matched, use the default language
        if (currentLanguage == null) {
            currentLanguage = HIVE_LANGUAGE_DEFAULT.value
        }

        //Record the resolved language.
        currentLanguage?.let {
            // Every resolved language is persisted, including ones passed in, so the gameLanguage
            // initializer on the next launch uses it without resolving again.
            PropertyManager.getInstance(CORE_CONFIG).apply {
                set(HIVE_LANGUAGE, it)
                write()
            }
        }
        // The locale is updated on every resolution, but not when gameLanguage is loaded from
        // storage at startup.
        HiveContext.updateLocale(currentLanguage)
        return currentLanguage ?: HIVE_LANGUAGE_DEFAULT.value
    }

    val interfaceVersion
        get() = when (hiveInterfaceType) {
            HiveInterfaceType.C2S -> "C2S.24.3.0"
            HiveInterfaceType.V1 -> "1.24.3.0"
            // The getter never returns null, but the property type is nullable, so null must stay
            // listed for the when to be exhaustive. The V4 string repeats the default sdkVersion.
            HiveInterfaceType.V4, null -> "4.24.3.0"
        }

    /**
     * Whether the exit event is enabled (V4 interface only)
     */
    val isExitEventEnabled
        get() = hiveInterfaceType == HiveInterfaceType.V4
}
