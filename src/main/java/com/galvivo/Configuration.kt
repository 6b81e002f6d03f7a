/*
 * Exposes the SDK's configuration as one static facade. Nearly every property forwards its getter
 * and setter to ConfigurationImpl, and some translate between the public enums declared here and
 * the core configuration enums by matching their string values. The context property instead reads
 * from HiveActivity or HiveCoreInitializer. updateGameLanguage and updateServerId first store the
 * new value, then tell PushImpl and the promotion module to refresh. The update, metadata and
 * configuration calls are bracketed by called and returned log entries.
 */
package com.galvivo

import android.content.Context
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.push.PushImpl
import java.util.Locale

object Configuration {
    /**
     * The simple class name, "Configuration", used as the tag for this object's API log entries.
     */
    @JvmStatic
    val TAG: String = Configuration::class.java.simpleName

    /**
     * Resolved once, on first use, from HiveModuleManager by class name; the as? cast already
     * yields null when no module is registered or it has another type. Kotlin's lazy caches the
     * result, null included, so a module registered after the first access is not picked up.
     */
    private val hivePromotion by lazy {
        (HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion).let { promotion ->
            if (promotion is HivePromotion) promotion
            else null
        }
    }

    enum class ZoneType(val value: String) {
        REAL("real"),
        SANDBOX("sandbox"),
        TEST("test"),
        DEV("dev");

        companion object {
            /**
             * Linear, case-sensitive match on the string value that falls back to REAL, so
             * "sandbox" gives SANDBOX while "Sandbox" or an empty string gives REAL.
             */
            fun getEnum(value: String): ZoneType {
                values().forEach {
                    if (value == it.value) return it
                }
                return REAL
            }
        }
    }

    enum class HiveTheme(val value: String) {
        HiveLight("hiveLight"),
        HiveDark("hiveDark");

        /**
         * Lowercases with Locale.US so the result does not depend on the device locale, e.g.
         * "hiveDark" always becomes "hivedark".
         */
        fun getLowerCaseValue() = value.lowercase(Locale.US)

        companion object {
            // Any string other than an exact stored value, including differently cased ones,
            // resolves to HiveLight.
            fun getEnum(value: String): HiveTheme {
                values().forEach {
                    if (it.value == value) return it
                }
                return HiveLight
            }
        }
    }

    enum class HiveLanguage(val value: String) {
        LanguageAR("ar"),    // Arabic
        LanguageDE("de"),    // German
        LanguageEN("en"),    // English
        LanguageES("es"),    // Spanish
        LanguageFR("fr"),    // French
        LanguageIN("in"),    // Indonesian
        LanguageIT("it"),    // Italian
        LanguageJA("ja"),    // Japanese
        LanguageKO("ko"),    // Korean
        LanguagePT("pt"),    // Portuguese
        LanguageRU("ru"),    // Russian
        LanguageTH("th"),    // Thai
        LanguageTR("tr"),    // Turkish
        LanguageVI("vi"),    // Vietnamese
        LanguageZHS("zh-hans"),    // Chinese simplified chinese characters
        LanguageZHT("zh-hant");    // Chinese traditional chinese characters

        companion object {
            /**
             * Exact, case-sensitive match with LanguageEN as the fallback, so "zh-Hans" or "en-US"
             * resolve to LanguageEN rather than raising an error.
             */
            fun getEnum(value: String): HiveLanguage {
                values().forEach {
                    if (it.value == value) return it
                }
                return LanguageEN
            }
        }
    }

    enum class HIVEPermissionType(val value: String) {
        SDWRITE("sdwrite")
    }

    enum class HiveConfigType(val value: String) {
        googleServerClientId("googleServerClientId"),
        googlePlayGamesServerClientId("googlePlayGamesServerClientId"),
        wechatSecret("wechatSecret"),
        wechatPaymentKey("wechatPaymentKey"),
        adjustKey("adjustKey"),
        adjustSecretId("adjustSecretId"),
        adjustInfo1("adjustInfo1"),
        adjustInfo2("adjustInfo2"),
        adjustInfo3("adjustInfo3"),
        adjustInfo4("adjustInfo4"),
        singularKey("singularKey"),
        appsflyerKey("appsflyerKey"),
    }

    enum class HIVECustomUIType(val value: String) {
        SIGN_IN("signIn"),
        CONNECT("connect"),
        ACHIEVEMENT("achievement"),
        SYNC_ACCOUNT("syncAccount")
    }

    /**
     * Callback through which ConfigurationImpl.getMetaData reports its outcome and the metadata
     * string for the requested key.
     */
    interface GetMetaDataListener {
        fun onGetMetaData(result: ResultAPI, data: String)
    }

    @JvmStatic
    val qqAppId : String?
        get() =                               ConfigurationImpl.getQQAppId()
    @JvmStatic
    var vkAppId: String
        get() =                               ConfigurationImpl.getVKAppId()
        set(appId) {                          ConfigurationImpl.setVKAppId(appId) }
    @JvmStatic
    val wechatAppId
        get() =                               ConfigurationImpl.getWechatAppId()
    @JvmStatic
    val wechatAppSecret : String?
        get() =                               ConfigurationImpl.getWechatAppSecret()
    @JvmStatic
    val wechatPaymentKey
        get() =                               ConfigurationImpl.getWechatPaymentKey()
    @JvmStatic
    val hiveCountry
        get() =                               ConfigurationImpl.getHiveCountry()

    @JvmStatic
    val hiveTimeZone: String
        get() = ConfigurationImpl.getHiveTimeZone().toString()

    @JvmStatic
    val hiveSDKVersion
        get() =                               "4.24.3.0"
    @JvmStatic
    val referenceSDKVersion
        get() =                               ConfigurationImpl.getReferenceSDKVersion()
    @JvmStatic
    var market
        get() = ConfigurationImpl.getMarket()
        set(value) {
            ConfigurationImpl.setMarket(value)
        }
    @JvmStatic
    var appId: String
        get() = ConfigurationImpl.getAppId()
        set(appId) {
            ConfigurationImpl.setAppId(appId)
        }
    @JvmStatic
    var company
        get() = ConfigurationImpl.getCompany()
        set(value) {
            ConfigurationImpl.setCompany(value)
        }
    @JvmStatic
    var companyIndex
        get() = ConfigurationImpl.getCompanyIndex()
        set(value) = ConfigurationImpl.setCompanyIndex(value)
    /**
     * The getter prefers the most recent activity once HiveActivity is initialized, and otherwise
     * falls back to the context stored at init. The setter stores the application context when one
     * exists, so reading this property back can return a different object than the one assigned.
     */
    @JvmStatic
    var context: Context
        get() = if(HiveActivity.isActivityInitialized) HiveActivity.getRecentActivity() else HiveCoreInitializer.getInitContext()
        set(value) {
            HiveCoreInitializer.setInitContext(
                value.applicationContext ?: value
            )
        }
    @JvmStatic
    var channel
        get() = ConfigurationImpl.getChannel()
        set(value) {
            ConfigurationImpl.setChannel(value)
        }
    @JvmStatic
    var gameLanguage
        get() = ConfigurationImpl.getHiveLanguage()
        set(value) {
            ConfigurationImpl.setHiveLanguage(value, false)
        }
    @JvmStatic
    var systemUI
        get() = ConfigurationImpl.getSystemUI()
        set(systemUI) { ConfigurationImpl.setSystemUI(systemUI) }
    @JvmStatic
    fun setHivePermissionViewOn(isOn: Boolean) {
        ConfigurationImpl.setHivePermissionViewOn(isOn)
    }
    @JvmStatic
    var ageGateU13
        get() = ConfigurationImpl.getAgeGateU13()
        set(ageGateU13) {
            ConfigurationImpl.setAgeGateU13(ageGateU13)
        }
    @JvmStatic
    var ageGateU16Agree
        get() = ConfigurationImpl.getAgeGateU16Agree()
        private set(ageGateU16Agree) {
        }
    @JvmStatic
    var legalGuardianConsentAgree
        get() = ConfigurationImpl.getLegalGuardianConsentAgree()
        private set(legalGuardianConsentAgree) {
        }
    @JvmStatic
    fun getPermissionViewData(language: HiveLanguage) : Permission.PermissionViewData =
        ConfigurationImpl.getPermissionViewData(com.galvivo.core.configuration.HiveLanguage.getEnum(language.value))

    @JvmStatic
    var serverId: String
        get() = ConfigurationImpl.getServerId()
        set(serverId) {
            ConfigurationImpl.setServerId(serverId)
        }
    @JvmStatic
    val configuration: Map<String, Any>?
        get() {
            if (!ConfigurationImpl.parseXmlConfigurationFile()) {
                return null
            }
            return ConfigurationImpl.toMap()
        }

    @JvmStatic
    var hiveTheme
        get() = HiveTheme.getEnum(ConfigurationImpl.getHiveTheme().value)
        set(value) {
            ConfigurationImpl.setHiveTheme(com.galvivo.core.configuration.HiveTheme.getEnum(value.value))
        }
    @JvmStatic
    var zone
        get() = ZoneType.getEnum(ConfigurationImpl.getZone().value)
        set(zone) { ConfigurationImpl.setZone(HiveZoneType.getEnum(zone.value)) }
    @JvmStatic
    var hiveOrientation
        get() = ConfigurationImpl.getHiveOrientation().value
        set(value) {
            ConfigurationImpl.setHiveOrientation(HiveOrientation.getEnum(value))
        }
    @JvmStatic
    var useHercules
        get() = ConfigurationImpl.getUseHercules()
        set(value) = ConfigurationImpl.setUseHercules(value)

    @JvmStatic
    var permissions
        get() = ConfigurationImpl.getPermissions()
        set(permissions) { ConfigurationImpl.setPermissions(permissions) }
    @JvmStatic
    var trackers
        get() = ConfigurationImpl.getTrackers()
        set(trackers) { ConfigurationImpl.setTrackers(trackers) }
    @JvmStatic
    var useLog
        get() = ConfigurationImpl.getUseLog()
        set(useLog) { ConfigurationImpl.setUseLog(useLog) }
    @JvmStatic
    var httpConnectTimeout
        get() = ConfigurationImpl.getHttpConnectTimeout()
        set(httpConnectTimeout) {  ConfigurationImpl.setHttpConnectTimeout(httpConnectTimeout) }
    @JvmStatic
    var httpReadTimeout
        get() = ConfigurationImpl.getHttpReadTimeout()
        set(httpReadTimeout) {  ConfigurationImpl.setHttpReadTimeout(httpReadTimeout) }
    @JvmStatic
    var maxGameLogSize
        get() = ConfigurationImpl.getMaxGameLogSize()
        set(maxGameLogSize) { ConfigurationImpl.setMaxGameLogSize(maxGameLogSize) }
    @JvmStatic
    var analyticsSendLimit
        get() = ConfigurationImpl.getAnalyticsSendLimit()
        set(limit) = ConfigurationImpl.setAnalyticsSendLimit(limit)
    @JvmStatic
    var analyticsQueueLimit
        get() = ConfigurationImpl.getAnalyticsQueueLimit()
        set(limit) = ConfigurationImpl.setAnalyticsQueueLimit(limit)
    @JvmStatic
    var analyticsSendCycleSeconds
        get() = ConfigurationImpl.getAnalyticsSendCycleSeconds()
        set(seconds) = ConfigurationImpl.setAnalyticsSendCycleSeconds(seconds)

    @JvmStatic
    var facebookPermissions
        get() = ConfigurationImpl.getFacebookPermissions()
        set(facebookPermissions) { ConfigurationImpl.setFacebookPermissions(facebookPermissions) }
    @JvmStatic
    var hiveCertificationKey
        get() = ConfigurationImpl.getHiveCertificationKey()
        set(hiveCertificationKey) { ConfigurationImpl.setHiveCertificationKey(hiveCertificationKey) }
    @JvmStatic
    var crossPromotionBannerShowing
        get() = ConfigurationImpl.getCrossPromotionBannerShowing()
        set(crossPromotionBannerShowing) = ConfigurationImpl.setCrossPromotionBannerShowing(crossPromotionBannerShowing)

    @JvmStatic
    var hiveCommunityUrl
        get() = ConfigurationImpl.getHiveCommunityUrl()
        set(value) {
            ConfigurationImpl.setHiveCommunityUrl(value)
        }

    @JvmStatic
    fun updateGameLanguage(language: String) {
        LoggerImpl.apiCalledLog(TAG, language)
        this.gameLanguage = language
        PushImpl.onUpdateGameLanguage()
        hivePromotion?.updatePromotionData()
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun updateServerId(serverId: String) {
        LoggerImpl.apiCalledLog(TAG, serverId)
        this.serverId = serverId
        PushImpl.onUpdateServerId()
        hivePromotion?.updatePromotionData()
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getMetaData(key: String, forceReload: Boolean, listener: GetMetaDataListener) {
        val method = "listener = %s"
        LoggerImpl.apiCalledLog(TAG, String.format(method, listener))
        ConfigurationImpl.getMetaData(key, forceReload, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun setConfigurations(configType: HiveConfigType, value: String) {
        val serverMethod = "configType: ${configType.value}, value: $value"
        LoggerImpl.apiCalledLog(
            AuthV4.TAG,
            serverMethod
        )
        ConfigurationImpl.setConfigurations(configType, value)
        LoggerImpl.apiReturnLog(AuthV4.TAG, "")
    }
}
