package com.galvivo.configuration

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.galvivo.Configuration.GetMetaDataListener
import com.galvivo.Configuration.HiveConfigType
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.authv4.fetchMetadataInitInteraction
import com.galvivo.core.Configuration
import com.galvivo.core.HiveContext
import com.galvivo.core.configuration.HiveInterfaceType
import com.galvivo.core.configuration.HiveLanguage
import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.protocol.provision.MetadataInitInteraction
import com.galvivo.push.PushImpl
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The settings behind the public Configuration API. Most values live in the core Configuration;
 * the rest are kept here. The configuration XML (res/raw/configuration.xml, root element <hive>,
 * one child element per setting) is read by [parseXmlConfigurationFile]; its values are applied
 * once, at the first successful read, so setters called afterwards win.
 *
 * A few values are read both as properties and through getX(); the properties' JVM getters are
 * renamed so both forms can stand side by side.
 */
object ConfigurationImpl {
    /** Name of the raw resource holding the configuration XML. */
    const val CONFIGURATION_XML = "configuration"

    /** Where the platform server is reached when neither the XML nor a caller names it. */
    const val DEFAULT_SERVER_URL = "http://127.0.0.1:18080"

    private const val AGREEMENT_BASE_ACCOUNT = "account"

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private var xmlValues: JSONObject? = null
    private var isXmlApplied = false

    private var xmlServerUrl = DEFAULT_SERVER_URL
    private var serverUrlOverride: String? = null

    private var qqAppId: String? = null
    private var vkAppId = ""
    private var wechatAppId = ""
    private var refSdkVersion = ""
    private var permissionViewOn = false
    private var permissionList = JSONArray()
    private var trackerList = JSONArray()
    private var useLogValue = false
    private var maxGameLogSizeValue = 50
    private var ageGateU16AgreeValue = false
    private var legalGuardianConsentAgreeValue = false

    /** Set when the older social API (Peppermint) is initialized with its app id. */
    var peppermintInitAppId: String? = null

    init {
        // Reads the XML as soon as this object is first used, when the context allows it, so
        // the game's own setters come after it. A later parseXmlConfigurationFile retries.
        runCatching { parseXmlConfigurationFile() }
    }

    // region values read as properties and through getX()

    /**
     * Address of the platform server (scheme, host and port, no trailing slash). The XML entry
     * <serverUrl> sets it; a value set here (for instance by a test) takes precedence over it.
     */
    var serverUrl: String
        get() = (serverUrlOverride ?: xmlServerUrl).trimEnd('/')
        set(value) { serverUrlOverride = value }

    val appId: String
        @JvmName("appIdValue") get() = Configuration.appId

    fun getAppId(): String = Configuration.appId
    fun setAppId(appId: String) { Configuration.appId = appId }

    val zone: HiveZoneType
        @JvmName("zoneValue") get() = Configuration.zone

    fun getZone(): HiveZoneType = Configuration.zone
    fun setZone(zone: HiveZoneType) { Configuration.zone = zone }

    val serverId: String
        @JvmName("serverIdValue") get() = Configuration.serverId

    fun getServerId(): String = Configuration.serverId
    fun setServerId(serverId: String) { Configuration.serverId = serverId }

    val hiveLanguage: String
        @JvmName("hiveLanguageValue") get() = Configuration.gameLanguage

    fun getHiveLanguage(): String = Configuration.gameLanguage

    /**
     * Stores the game language. With refreshData, push and promotion data are refreshed for it as
     * well.
     */
    fun setHiveLanguage(language: String, refreshData: Boolean) {
        Configuration.gameLanguage = language
        if (refreshData) {
            PushImpl.onUpdateGameLanguage()
            (HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion)?.updatePromotionData()
        }
    }

    val hiveTimeZone: JSONObject
        @JvmName("hiveTimeZoneValue") get() = Configuration.timezone

    fun getHiveTimeZone(): JSONObject = Configuration.timezone

    val referenceSDKVersion: String
        @JvmName("referenceSDKVersionValue") get() = refSdkVersion

    fun getReferenceSDKVersion(): String = refSdkVersion

    val useHercules: Boolean
        @JvmName("useHerculesValue") get() = Configuration.useHercules

    fun getUseHercules(): Boolean = Configuration.useHercules
    fun setUseHercules(useHercules: Boolean) { Configuration.useHercules = useHercules }

    val hiveTheme: HiveTheme
        @JvmName("hiveThemeValue") get() = Configuration.hiveTheme

    fun getHiveTheme(): HiveTheme = Configuration.hiveTheme
    fun setHiveTheme(hiveTheme: HiveTheme) { Configuration.hiveTheme = hiveTheme }

    /** Whether the SDK shows its own permission view before asking for permissions. */
    val hivePermissionViewOn: Boolean
        get() = permissionViewOn

    fun setHivePermissionViewOn(isOn: Boolean) { permissionViewOn = isOn }

    var ageGateU13: Boolean
        @JvmName("ageGateU13Value") get() = Configuration.ageGateU13
        @JvmName("ageGateU13Value") set(value) { Configuration.ageGateU13 = value }

    fun getAgeGateU13(): Boolean = Configuration.ageGateU13
    fun setAgeGateU13(ageGateU13: Boolean) { Configuration.ageGateU13 = ageGateU13 }

    /**
     * Whether the age gate for users under 13 withholds the data item named by dataKey (such as
     * "deviceToken"). Under the gate every such item is withheld.
     */
    fun getAgeGateU13(dataKey: String): Boolean {
        val gated = Configuration.ageGateU13
        if (gated) LoggerImpl.d("[Configuration] ageGateU13 withholds $dataKey")
        return gated
    }

    /** True when the agreement is determined per account rather than per device. */
    val isAgreementDetermineBaseAccount: Boolean
        @JvmName("agreementDetermineBaseAccountValue") get() = isAgreementDetermineBaseAccount()

    fun isAgreementDetermineBaseAccount(): Boolean =
        Configuration.agreementDetermineBase.equals(AGREEMENT_BASE_ACCOUNT, ignoreCase = true)

    /** Whether the exit event (the SDK's exit popup) is used; only with the V4 interface. */
    val exitEventEnabled: Boolean
        get() = Configuration.isExitEventEnabled

    // endregion

    // region values read through getX() / setX()

    fun getQQAppId(): String? = qqAppId
    fun getVKAppId(): String = vkAppId
    fun setVKAppId(appId: String) { vkAppId = appId }
    fun getWechatAppId(): String = wechatAppId
    fun getWechatAppSecret(): String? = Configuration.wechatSecret.ifBlank { null }
    fun getWechatPaymentKey(): String = Configuration.wechatPaymentKey
    fun getHiveCountry(): String = Configuration.hiveCountry
    fun getMarket(): String = Configuration.market
    fun setMarket(market: String) { Configuration.market = market }
    fun getCompany(): String = Configuration.company
    fun setCompany(company: String) { Configuration.company = company }
    fun getCompanyIndex(): Int = Configuration.companyIndex
    fun setCompanyIndex(companyIndex: Int) { Configuration.companyIndex = companyIndex }
    fun getChannel(): String = Configuration.channel
    fun setChannel(channel: String) { Configuration.channel = channel }

    /** System UI visibility flags for the SDK's screens; 0 selects the immersive default. */
    fun getSystemUI(): Int = Util.systemUI
    fun setSystemUI(systemUI: Int) { Util.systemUI = systemUI }

    fun getAgeGateU16Agree(): Boolean = ageGateU16AgreeValue
    fun getLegalGuardianConsentAgree(): Boolean = legalGuardianConsentAgreeValue

    fun getHiveOrientation(): HiveOrientation = Configuration.hiveOrientation
    fun setHiveOrientation(hiveOrientation: HiveOrientation) { Configuration.hiveOrientation = hiveOrientation }
    fun getPermissions(): JSONArray = permissionList
    fun setPermissions(permissions: JSONArray) { permissionList = permissions }
    fun getTrackers(): JSONArray = trackerList
    fun setTrackers(trackers: JSONArray) { trackerList = trackers }
    fun getUseLog(): Boolean = useLogValue
    fun setUseLog(useLog: Boolean) { useLogValue = useLog }

    /** Network timeouts, in seconds. */
    fun getHttpConnectTimeout(): Int = Configuration.connectTimeoutSeconds
    fun setHttpConnectTimeout(seconds: Int) { Configuration.connectTimeoutSeconds = seconds }
    fun getHttpReadTimeout(): Int = Configuration.readTimeoutSeconds
    fun setHttpReadTimeout(seconds: Int) { Configuration.readTimeoutSeconds = seconds }

    fun getMaxGameLogSize(): Int = maxGameLogSizeValue
    fun setMaxGameLogSize(maxGameLogSize: Int) { maxGameLogSizeValue = maxGameLogSize }
    fun getAnalyticsSendLimit(): Int = AnalyticsImpl.analyticsSendLimit
    fun setAnalyticsSendLimit(limit: Int) { AnalyticsImpl.analyticsSendLimit = limit }
    fun getAnalyticsQueueLimit(): Int = AnalyticsImpl.analyticsQueueLimit
    fun setAnalyticsQueueLimit(limit: Int) { AnalyticsImpl.analyticsQueueLimit = limit }
    fun getAnalyticsSendCycleSeconds(): Float = AnalyticsImpl.analyticsSendCycleSeconds
    fun setAnalyticsSendCycleSeconds(seconds: Float) { AnalyticsImpl.analyticsSendCycleSeconds = seconds }
    fun getFacebookPermissions(): List<String>? = Configuration.facebookPermissionList
    fun setFacebookPermissions(permissions: List<String>?) { Configuration.facebookPermissionList = permissions }
    fun getHiveCertificationKey(): String = Configuration.hiveCertificationKey
    fun setHiveCertificationKey(key: String) { Configuration.hiveCertificationKey = key }
    fun getCrossPromotionBannerShowing(): Boolean = Configuration.crossPromotionBannerShowing
    fun setCrossPromotionBannerShowing(showing: Boolean) { Configuration.crossPromotionBannerShowing = showing }
    fun getHiveCommunityUrl(): String = Configuration.hiveCommunityUrl
    fun setHiveCommunityUrl(url: String) { Configuration.hiveCommunityUrl = url }

    fun setConfigurations(configType: HiveConfigType, value: String) {
        when (configType) {
            HiveConfigType.googleServerClientId -> Configuration.googleServerClientId = value
            HiveConfigType.googlePlayGamesServerClientId -> Configuration.googlePlayGamesServerClientId = value
            HiveConfigType.wechatSecret -> Configuration.wechatSecret = value
            HiveConfigType.wechatPaymentKey -> Configuration.wechatPaymentKey = value
            HiveConfigType.adjustKey -> Configuration.adjustKey = value
            HiveConfigType.adjustSecretId -> Configuration.adjustSecretId = value
            HiveConfigType.adjustInfo1 -> Configuration.adjustInfo1 = value
            HiveConfigType.adjustInfo2 -> Configuration.adjustInfo2 = value
            HiveConfigType.adjustInfo3 -> Configuration.adjustInfo3 = value
            HiveConfigType.adjustInfo4 -> Configuration.adjustInfo4 = value
            HiveConfigType.singularKey -> Configuration.singularKey = value
            HiveConfigType.appsflyerKey -> Configuration.appsflyerKey = value
        }
    }

    /**
     * Marks the SDK as driven through the older (SDK v1) interface, which Auth's v1 initialize
     * uses; the interface type can be set only once.
     */
    fun migrateSdkv1PropData() {
        Configuration.hiveInterfaceType = HiveInterfaceType.V1
    }

    // endregion

    // region metadata

    /**
     * Answers the value of key in the provision metadata, fetching the metadata from the server
     * when forceReload is set or none was fetched yet. The listener runs on the main thread and
     * gets "" for a missing key.
     */
    fun getMetaData(key: String, forceReload: Boolean, listener: GetMetaDataListener) {
        scope.launch {
            var result = ResultAPI()
            var metaData = Configuration.metaData
            if (forceReload || metaData == null) {
                fetchMetadataInitInteraction(forceReload) { fetchResult, data ->
                    result = fetchResult
                    (data as? MetadataInitInteraction)?.response?.dataJSONObject?.let { metaData = it; Configuration.metaData = it }
                }
                metaData = metaData ?: Configuration.metaData
            }
            val value = metaData?.optString(key, "") ?: ""
            withContext(Dispatchers.Main) { listener.onGetMetaData(result, value) }
        }
    }

    // endregion

    // region configuration XML

    /**
     * Reads res/raw/configuration.xml. False when it is missing or cannot be parsed. The first
     * successful read applies its values.
     */
    @Synchronized
    fun parseXmlConfigurationFile(): Boolean {
        val context = runCatching { com.galvivo.Configuration.context }.getOrNull() ?: return false
        val json = Resource.openRawResource(context, CONFIGURATION_XML)?.use { Resource.readXmlToJSON(it) }
        val hive = json?.optJSONObject("hive")
        if (hive == null) {
            LoggerImpl.w("[Configuration] configuration xml (res/raw/$CONFIGURATION_XML.xml) missing or invalid")
            return false
        }
        xmlValues = hive
        if (!isXmlApplied) {
            applyXml(hive)
            isXmlApplied = true
        }
        return true
    }

    private fun applyXml(hive: JSONObject) {
        fun text(name: String): String? = (hive.opt(name) as? String)?.takeIf { it.isNotBlank() }
        fun flag(name: String): Boolean? = text(name)?.let { it.equals("true", true) || it == "1" }
        fun number(name: String): Int? = text(name)?.toIntOrNull()

        text("serverUrl")?.let { xmlServerUrl = it }
        text("appId")?.let { Configuration.appId = it }
        text("zone")?.let { Configuration.zone = HiveZoneType.getEnum(it) }
        text("serverId")?.let { Configuration.serverId = it }
        text("market")?.let { Configuration.market = it }
        text("channel")?.let { Configuration.channel = it }
        text("company")?.let { Configuration.company = it }
        number("companyIndex")?.let { Configuration.companyIndex = it }
        text("gameLanguage")?.let { Configuration.gameLanguage = it }
        text("hiveTheme")?.let { Configuration.hiveTheme = HiveTheme.getEnum(it) }
        text("hiveOrientation")?.let { Configuration.hiveOrientation = HiveOrientation.getEnum(it) }
        text("agreementDetermineBase")?.let { Configuration.agreementDetermineBase = it }
        text("hiveCertificationKey")?.let { Configuration.hiveCertificationKey = it }
        text("hiveCommunityUrl")?.let { Configuration.hiveCommunityUrl = it }
        text("referenceSDKVersion")?.let { refSdkVersion = it }
        text("qqAppId")?.let { qqAppId = it }
        text("vkAppId")?.let { vkAppId = it }
        text("wechatAppId")?.let { wechatAppId = it }
        flag("useLog")?.let { useLogValue = it }
        flag("ageGateU13")?.let { Configuration.ageGateU13 = it }
        flag("useHercules")?.let { Configuration.useHercules = it }
        flag("crossPromotionBannerShowing")?.let { Configuration.crossPromotionBannerShowing = it }
        flag("hivePermissionViewOn")?.let { permissionViewOn = it }
        number("httpConnectTimeout")?.let { Configuration.connectTimeoutSeconds = it }
        number("httpReadTimeout")?.let { Configuration.readTimeoutSeconds = it }
        number("maxGameLogSize")?.let { maxGameLogSizeValue = it }
        text("facebookPermissions")?.let { Configuration.facebookPermissionList = splitList(it) }
        text("permissions")?.let { permissionList = JSONArray(splitList(it)) }
        text("trackers")?.let { trackerList = JSONArray(splitList(it)) }
        HiveConfigType.values().forEach { type -> text(type.value)?.let { setConfigurations(type, it) } }
    }

    private fun splitList(value: String): List<String> =
        value.split(',').map { it.trim() }.filter { it.isNotEmpty() }

    /** The <providers> section of the XML: one child element per provider, settings as attributes. */
    fun getProvidersFromHiveConfig(): JSONObject? = xmlValues?.optJSONObject("providers")

    /**
     * The XML section of one provider (name compared ignoring case), or an empty object.
     */
    fun getProviderFromHiveConfig(name: String): JSONObject {
        val providers = getProvidersFromHiveConfig() ?: return JSONObject()
        providers.optJSONObject(name)?.let { return it }
        providers.keys().forEach { key ->
            if (key.equals(name, ignoreCase = true)) providers.optJSONObject(key)?.let { return it }
        }
        return JSONObject()
    }

    /** The current settings, by name. */
    fun toMap(): Map<String, Any> = linkedMapOf(
        "serverUrl" to serverUrl,
        "appId" to Configuration.appId,
        "zone" to Configuration.zone.value,
        "serverId" to Configuration.serverId,
        "market" to Configuration.market,
        "channel" to Configuration.channel,
        "company" to Configuration.company,
        "companyIndex" to Configuration.companyIndex,
        "gameLanguage" to Configuration.gameLanguage,
        "hiveTheme" to Configuration.hiveTheme.value,
        "hiveOrientation" to Configuration.hiveOrientation.value,
        "agreementDetermineBase" to Configuration.agreementDetermineBase,
        "useLog" to useLogValue,
        "ageGateU13" to Configuration.ageGateU13,
        "useHercules" to Configuration.useHercules,
        "httpConnectTimeout" to Configuration.connectTimeoutSeconds,
        "httpReadTimeout" to Configuration.readTimeoutSeconds,
        "maxGameLogSize" to maxGameLogSizeValue,
        "permissions" to permissionList,
        "trackers" to trackerList,
        "referenceSDKVersion" to refSdkVersion,
    )

    /** The current settings, for the log. */
    fun getValues(): String = JSONObject(toMap()).toString()

    // endregion

    // region permission view

    /**
     * The permissions the app declares, grouped into those of a category (camera, location, ...)
     * and the common ones, labelled in language.
     */
    fun getPermissionViewData(language: HiveLanguage): Permission.PermissionViewData {
        val context = HiveContext.wrap(com.galvivo.Configuration.context, language.value)
        val permissions = ArrayList<Permission.PermissionViewUnitData>()
        val commons = ArrayList<Permission.PermissionViewUnitData>()
        requestedPermissions(context).forEach { name ->
            val category = permissionCategory(name)
            val info = runCatching { context.packageManager.getPermissionInfo(name, 0) }.getOrNull()
            val unit = Permission.PermissionViewUnitData(
                title = info?.loadLabel(context.packageManager)?.toString() ?: name.substringAfterLast('.'),
                contents = info?.loadDescription(context.packageManager)?.toString() ?: "",
                nativePermissionName = name,
                permissionCategory = category,
            )
            if (category == Permission.PermissionCategory.Common) commons.add(unit) else permissions.add(unit)
        }
        val appName = context.applicationInfo.loadLabel(context.packageManager)
        return Permission.PermissionViewData("$appName", permissions, commons)
    }

    private fun requestedPermissions(context: Context): List<String> = runCatching {
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.toList()
    }.getOrNull() ?: emptyList()

    private fun permissionCategory(name: String): Permission.PermissionCategory = when {
        name == Manifest.permission.CAMERA -> Permission.PermissionCategory.Camera
        name.contains("CONTACTS") || name == Manifest.permission.GET_ACCOUNTS -> Permission.PermissionCategory.Contacts
        name.contains("LOCATION") -> Permission.PermissionCategory.Location
        name == Manifest.permission.RECORD_AUDIO -> Permission.PermissionCategory.Microphone
        name.contains("PHONE") || name.contains("CALL") -> Permission.PermissionCategory.Phone
        name.contains("MEDIA_IMAGES") || name.contains("MEDIA_VIDEO") -> Permission.PermissionCategory.Photo
        name == "android.permission.POST_NOTIFICATIONS" -> Permission.PermissionCategory.Push
        name.contains("STORAGE") -> Permission.PermissionCategory.Storage
        name.startsWith("android.permission.") -> Permission.PermissionCategory.Common
        else -> Permission.PermissionCategory.Other
    }

    // endregion
}
