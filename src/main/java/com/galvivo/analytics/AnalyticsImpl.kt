/*
 * Serves as the single entry point for analytics. It starts log transfer and the third-party
 * providers, records the install, update and open events, builds JSON records for Hive logging,
 * and manages each provider's consent. Records built here go to AnalyticsLogTransfer, while
 * events, revenue and lifecycle calls go to AnalyticsProviderAdapter. Consent maps are stored per
 * provider name through Property and are pushed to providers only after initialize has set
 * isInitialize. Call initialize before setTransferReadyState or provider consent updates take
 * effect; onPause saves and clears queued logs and onResume reloads them.
 */
package com.galvivo.analytics

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galvivo.Analytics
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Platform
import com.galvivo.core.PropertyManager
import com.galvivo.core.Response
import com.galvivo.core.StringUtil
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAnalytics
import com.galvivo.module.interfaces.analytics.ConsentMode
import com.galvivo.standalone.HiveLifecycle
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

object AnalyticsImpl : HiveAnalytics {

    var analyticsSendLimit = 5
    var analyticsQueueLimit = 50
    var analyticsSendCycleSeconds = 1f
    /**
     * Becomes true only as the last step of initialize. Until then, setTransferReadyState is
     * ignored and setConsent only stores settings without applying them to providers.
     */
    private var isInitialize = false

    /**
     * Forwards every Response it is given to sendNetworkResponseLog, so whoever holds this
     * observer turns each network result into a hive_network_response log.
     */
    val networkResponseObserver: (response: Response) -> Unit = { sendNetworkResponseLog(it) }

    /**
     * The number is sent as the sectionId of a hive_user_entry_log record. For example, LOGIN is
     * turned into "900" and parsed back to 900 by the String overload of sendUserEntryFunnelsLogs.
     */
    enum class FunnelsTrack(val value: Int) {
        NEW_INSTALL(400),
        SDK_BEGIN(401),
        PERMISSION_POPUP(410),
        NOTICE_POPUP(420),
        AGREEMENT_POPUP(430),
        SELECT_SERVER(500),
        SERVER_MAINTENANCE_POPUP(600),
        ADDITIONAL_DOWNLOAD(700),
        ADDITIONAL_DOWNLOAD_COMPLETE(800),
        LOGIN(900),
        PROMOTION_BANNER(1000)
    }

    /**
     * These values are the event names passed to providers. sendInstallOrUpdate and sendEvent
     * compare against them to decide which lifecycle event applies.
     */
    enum class AnalyticsDefineEvent(val value: String) {
        OPEN("Open"),
        LOGIN("Login"),
        INSTALL("Install"),
        UPDATE("Update"),
        PURCHASE("Purchase"),
        TUTORIAL_COMPLETE("TutorialComplete")
    }

    init {
        // Runs once, on first access to this object; the created AnalyticsLifeCycle is not stored
        // in any field here.
        AnalyticsLifeCycle()
    }

    /**
     * 내부 초기화
     */
    fun initialize(did: String?, analyticsId: String?) {
        // The log transfer starts first so the install/update/open logs sent below have a sender.
        AnalyticsLogTransfer.initialize()
        // Providers are neither created nor given consent for users flagged as under 13, though
        // the Hive logs below are still sent.
        if (!Configuration.ageGateU13) {
            AnalyticsProviderAdapter.initializeProviders(did, analyticsId)
            // Must follow provider creation, because setConsent skips providers while isInitialize
            // is still false.
            setConsentToProviders()
        }
        sendInstallOrUpdate()
        // Set last, so consent changes made during initialization are only stored and are applied
        // later through setConsentToProviders.
        isInitialize = true
    }

    /**
     * 설치나 업데이트 로그 전송
     */
    private fun sendInstallOrUpdate() {
        var eventName: String? = null
        // Uses a property store named after this object's simple class name, and the stored app
        // version decides which event is sent.
        PropertyManager.getInstance(this::class.java.simpleName).apply {
            val src = get(HiveKeys.KEY_appVer.value, "")
            // No stored version means Install, and a different stored version means Update. For
            // example, stored "1.2.0" with current "1.3.0" gives Update, and the same version
            // gives Open.
            eventName = when {
                src.isEmpty() -> {
                    AnalyticsDefineEvent.INSTALL.value
                }
                src != Android.getAppVersion() -> {
                    AnalyticsDefineEvent.UPDATE.value
                }
                else -> {
                    AnalyticsDefineEvent.OPEN.value
                }
            }
            // Only Install and Update are recorded. The current version, the event type and a GMT
            // timestamp with milliseconds are saved, so the next launch with the same version
            // yields Open.
            if (eventName != AnalyticsDefineEvent.OPEN.value) {
                sendEvent(eventName!!)
                set(HiveKeys.KEY_appVer.value, Android.getAppVersion() ?: "")
                set(HiveKeys.KEY_recentlySentType.value, eventName!!)
                set(
                    HiveKeys.KEY_sentTime.value,
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                        .format(Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time)
                )
                // Persists the three values; without this call the same Install or Update could be
                // sent again on the next start.
                write()
            }
        }
        AnalyticsReferrerSender.sendToThirdParty(HiveCoreInitializer.getInitContext())
        // Open is sent on every initialization, so a first launch sends Install and then Open.
        sendEvent(AnalyticsDefineEvent.OPEN.value)
    }

    /**
     * CCU 로그 전송 시작
     */
    fun activateConCurrentUserLog() {
        // 계정 정보가 없으면 시작하지 않는다.
        if (HiveLifecycle.getAccount().vid.isNullOrEmpty() && HiveLifecycle.getAccount().uid.isNullOrEmpty()) {
            return
        }
        // The configuration switch can still turn off concurrent-user logging when an account
        // exists.
        if (!Configuration.isCcuDeactivate) {
            AnalyticsCCUSender.onStart()
        }
    }
    /**
     * CCU 로그 전송 중지
     */
    fun deactivateConcurrentUserLog() {
        // 활성화 CCU 동작중지
        AnalyticsCCUSender.onStop()
    }

    /**
     * 만 13세 미만 사용자 설정
     */
    fun setAgeGateU13() {
        AnalyticsProviderAdapter.setAgeGateUnder13()
    }

    /**
     * 커스텀 유저 아이디 전송
     */
    fun setCustomUserId(vid: String?) {
        AnalyticsProviderAdapter.setCustomUserId(vid)
    }

    /**
     * 전송준비 상태 설정
     */
    fun setTransferReadyState(readyFlag: Boolean) {
        if(isInitialize) {
            // Ready-state changes made before initialize are dropped, not queued.
            AnalyticsLogTransfer.setSenderReadyState(readyFlag)
        }
    }

    /**
     * 서드파티 활성화 등록
     */
    fun setEnableProvider(name: String, isEnable: Boolean) {
        AnalyticsProviderAdapter.setEnableProvider(name, isEnable)
    }

    fun getConsent(providerName: String): Map<String, String> {
        // Returns the stored map for exactly this name, or an empty map when nothing is stored or
        // decoding fails. Names differing only in case are separate entries.
        return loadConsentSettings(providerName)
    }

    fun setConsent(providerName: String, settings: Map<String, String>) {
        LoggerImpl.d("[Analytics] $providerName setConsent : $settings")
        runCatching {
            // 동의 설정 저장
            writeConsentSettings(settings, providerName)
            if (isInitialize) {
                // 초기화 이후에만 프로바이더에 적용한다.
                AnalyticsProviderAdapter.setConsent(providerName, settings)
            }
        }.onFailure {
            // Any exception from storing or applying is logged and not rethrown to the caller.
            LoggerImpl.w("[Analytics] $providerName setConsent failure : $it")
        }
    }

    fun showConsentMode(consentMode: Analytics.ConsentMode?, listener: Analytics.ConsentModeListener) {
        (HiveModuleManager.getHiveModule(ConsentMode::class.java.name) as? ConsentMode)?.run {
            // The default privacy-policy URL comes from the agreement review URL property, or an
            // empty string if that property is not set.
            setDefaultPrivacyPolicyUrl(Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_REVIEW_URL) ?: "")
        }
        (HiveModuleManager.getHiveModule(ConsentMode::class.java.name) as? ConsentMode)?.run {
            // The caller's listener is wrapped so the chosen consent statuses reach every tracking
            // provider before the caller is told the UI was dismissed.
            showConsentMode(
                HiveActivity.getRecentActivity(),
                consentMode,
                Analytics.ConsentModeListener { result, list ->
                    consentTrackingTool(list)
                    listener.onConsentModeDismissed(result, list)
                }
            )
        } ?: listener.onConsentModeDismissed(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "ConsentMode library missing."
            ), mutableListOf()
        )
    }

    fun showConsentModeIfRequire(
        checkCmp: Boolean = true,
        consentMode: Analytics.ConsentMode?,
        listener: Analytics.ConsentModeListener
    ) {
        (HiveModuleManager.getHiveModule(ConsentMode::class.java.name) as? ConsentMode)?.run {
            setDefaultPrivacyPolicyUrl(Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_REVIEW_URL) ?: "")
        }
        (HiveModuleManager.getHiveModule(ConsentMode::class.java.name) as? ConsentMode)?.run {
            // Works like showConsentMode but passes checkCmp through, so the module decides
            // whether the UI is needed at all. The missing-module fallback is the same.
            showConsentModeIfRequire(
                HiveActivity.getRecentActivity(),
                checkCmp,
                consentMode,
                Analytics.ConsentModeListener { result, list ->
                    consentTrackingTool(list)
                    listener.onConsentModeDismissed(result, list)
                }
            )
        } ?: listener.onConsentModeDismissed(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "ConsentMode library missing."
            ), mutableListOf()
        )
    }

    /**
     * 저장된 동의 설정을 각 프로바이더에 적용
     */
    private fun setConsentToProviders() {
        AnalyticsProviderAdapter.AnalyticsProviderType.values().forEach {
            // setConsent stores under the name it is given, the type's value (e.g. "Adjust");
            // failing that, Firebase consent is read under the key "google" and every other type
            // under its value in lower case. A provider with nothing stored keeps its default.
            val providerName = if (it.value == "Firebase") {
                "google"
            } else {
                it.value.lowercase()
            }
            // The lower-case or "google" key is tried only when nothing is stored under the type's
            // exact value.
            val settings = getConsent(it.value).ifEmpty { getConsent(providerName) }
            if (settings.isNotEmpty()) {
                // Calls the adapter directly, not this object's setConsent, so the settings are
                // applied without being written to storage again.
                AnalyticsProviderAdapter.setConsent(it.value, settings)
            }
        }
    }

    /**
     * consent 를 트래킹 하는 모든 도구에 적용
     */
    private fun consentTrackingTool(statusList: List<Analytics.ConsentMode.ConsentStatus>) {
        // Every consent signal starts as denied and is raised to granted only by an explicit grant
        // in a status entry.
        val property = mutableMapOf<String, String>().apply {
            put("ad_storage", "denied")
            put("ad_user_data", "denied")
            put("ad_personalization", "denied")
            put("analytics_storage", "denied")
        }
        // A "main" entry that refuses data usage overrides every per-provider choice. All provider
        // types get the all-denied map, and the function returns.
        val status = statusList.firstOrNull { status -> status.providerName == "main" }
        if (status != null && !status.isGrantedDataUsage) {
            AnalyticsProviderAdapter.AnalyticsProviderType.values().forEach {
                setConsent(it.value, property)
            }
            return
        }
        statusList.forEach {
            // Each entry gets a fresh copy, so grants for one provider never carry over to the
            // next.
            val propertyCopy = mutableMapOf<String, String>().apply {
                putAll(property)
                // Data usage grants storage, user data and analytics storage together. For
                // example, data usage granted with personalization refused gives three granted
                // signals and ad_personalization denied.
                if (it.isGrantedDataUsage) {
                    put("ad_storage", "granted")
                    put("ad_user_data", "granted")
                    put("analytics_storage", "granted")
                }
                if (it.isGrantedPersonalization) {
                    put("ad_personalization", "granted")
                }
            }
            // Provider names match regardless of case. "google" is stored and applied as the
            // Firebase type. Any other name, including "main", is ignored, and a repeated provider
            // ends with its last entry's settings.
            when (it.providerName.lowercase()) {
                "google" -> {
                    setConsent(
                        AnalyticsProviderAdapter.AnalyticsProviderType.FIREBASE.value,
                        propertyCopy
                    )
                }
                "appsflyer" -> {
                    setConsent(
                        AnalyticsProviderAdapter.AnalyticsProviderType.APPSFLYER.value,
                        propertyCopy
                    )
                }
                "adjust" -> {
                    setConsent(
                        AnalyticsProviderAdapter.AnalyticsProviderType.ADJUST.value,
                        propertyCopy
                    )
                }
                "singular" -> {
                    setConsent(
                        AnalyticsProviderAdapter.AnalyticsProviderType.SINGULAR.value,
                        propertyCopy
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * 이미 전송된 펀넬트래킹 스트링들을 저장해두어서 중복 호출하지 않도록 한다.
     */
    private val usedFunnelStrings = HashSet<String>()

    /**
     * ## 유저 동선 엔트리 로그
     */
    fun sendUserEntryFunnelsLogs(funnelTrack: FunnelsTrack) {
        sendUserEntryFunnelsLogs(funnelTrack.value.toString(), null)
    }

    /**
     * ## 유저 동선 엔트리 로그
     */
    fun sendUserEntryFunnelsLogs(funnelTrack: String, optionTag: String?) {
        // Blank tracks are ignored and never recorded.
        if (funnelTrack.isBlank())
            return

        // A track already sent once is skipped, whatever optionTag is passed this time.
        if (usedFunnelStrings.contains(funnelTrack))
            return

        // json 변환 중에 스트링 파싱이나 널값에 대한 예외 발생시 이미 사용된 스트링으로 등록시키지 않는다.
        try {
            JSONObject().apply {
                put(HiveKeys.KEY_category.value, "hive_user_entry_log")
                // A non-numeric track such as "abc" throws NumberFormatException. It is caught
                // below before the track is recorded, so a later call with that track is still
                // tried.
                put(HiveKeys.KEY_sectionId.value, funnelTrack.toInt())
                if (!optionTag.isNullOrBlank()) {
                    // tag3 is added only when a non-blank tag is given.
                    put(HiveKeys.KEY_tag3.value, optionTag)
                }
                sendAnalyticsHiveLog(this)
            }
            // The track is recorded once the JSON is built and handed off; the Boolean returned by
            // the send call is ignored.
            usedFunnelStrings.add(funnelTrack)
        } catch (je: JSONException) {
            if (Logger.getLogEnable()) je.printStackTrace()
        } catch (ne: NumberFormatException) {
            if (Logger.getLogEnable()) ne.printStackTrace()
        }
    }

    /**
     * Hive 로그 전송
     */
    fun sendAnalyticsHiveLog(logData: JSONObject): Boolean {
        // Returns whatever AnalyticsLogTransfer reports for this record.
        return AnalyticsLogTransfer.sendAnalyticsHiveLog(logData)
    }

    /**
     * [AnalyticsAdRevenue] 광고 수익 전송
     */
    fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
        AnalyticsProviderAdapter.sendAdRevenueEvents(analyticsAdRevenue)
    }

    fun sendNetworkResponseLog(response: Response) {
        runCatching {
            // If any value cannot be read or put, the failure is swallowed and no record is sent.
            JSONObject().apply {
                put(HiveKeys.KEY_category.value, "hive_network_response")
                put(HiveKeys.KEY_apiUrl.value, response.request.url)
                // isSuccess is sent as 1 or 0, not as a boolean.
                put(HiveKeys.KEY_isSuccess.value, if (response.isSuccess) 1 else 0)
                put(HiveKeys.KEY_responseCode.value, response.httpStatusCode)
                put(HiveKeys.KEY_connectLatency.value, response.connectLatency)
                put(HiveKeys.KEY_transportLatency.value, response.transportLatency)
                put(HiveKeys.KEY_responseLatency.value, response.responseLatency)
                put(HiveKeys.KEY_networkType.value, response.networkType)
                put(HiveKeys.KEY_sendBytes.value, response.request.body.size)
                // A response without content reports 0 received bytes.
                put(HiveKeys.KEY_recvBytes.value, response.content?.size ?: 0)
                put(HiveKeys.KEY_sessionGuid.value, response.sessionGuid)
                put(HiveKeys.KEY_sessionIndex.value, response.sessionIndex)
            }
        }.onSuccess {
            sendAnalyticsHiveLog(it)
        }
    }

    fun sendDeviceInfoLog() {
        // device info 로그의 경우 초기화 이전에 전송되어서는 안된다.
        if(!HiveLifecycle.isSdkSetup()) {
            return
        }

        // 백그라운드에서 처리하도록 한다.
        CoroutineScope(Dispatchers.Default).launch {
            runCatching {
                JSONObject().apply {
                    val dpi = HiveCoreInitializer.getInitContext().resources.displayMetrics.densityDpi
                    val dpiFactor = HiveCoreInitializer.getInitContext().resources.displayMetrics.density
                    val resW = Android.getRealDisplaySize(HiveActivity.getRecentActivity()).x
                    val resH = Android.getRealDisplaySize(HiveActivity.getRecentActivity()).y
                    // The pixel size is divided by the density factor and truncated to whole dp.
                    // For example, 1080 / 2.625 = 411.4 gives 411.
                    val dpW = ((resW) / dpiFactor).toInt()
                    val dpH = ((resH) / dpiFactor).toInt()
                    put(HiveKeys.KEY_category.value, "pub_device_info")
                    put(HiveKeys.KEY_playerId.value, HiveLifecycle.getAccount().vid)
                    put(HiveKeys.KEY_emulator.value, Android.isEmulator())
                    put(HiveKeys.KEY_sessionId.value, Configuration.sessionId)
                    put(HiveKeys.KEY_memSize.value, Platform.getDeviceMemorySize())
                    put(HiveKeys.KEY_storageSize.value, Platform.getDeviceDiskSpace())
                    put(HiveKeys.KEY_resW.value, resW)
                    put(HiveKeys.KEY_resH.value, resH)
                    put(HiveKeys.KEY_graphicsEngine.value, Platform.getDeviceGlVersion())
                    put(HiveKeys.KEY_dpW.value, dpW)
                    put(HiveKeys.KEY_dpH.value, dpH)
                    put(HiveKeys.KEY_dpi.value, dpi)
                }
            }.onSuccess {
                sendAnalyticsHiveLog(it)
            }
        }
    }

    fun sendEvent(eventName: String) {
        // Every event name goes to the providers; only Install and Update go on to build a Hive
        // log.
        AnalyticsProviderAdapter.sendEvents(eventName)
        val installType: String?
        if (AnalyticsDefineEvent.INSTALL.value == eventName) {
            installType = "install"
        } else if (AnalyticsDefineEvent.UPDATE.value == eventName) {
            installType = "update"
        } else {
            return
        }
        val logData = JSONObject().apply {
            // A JSONException is caught inside apply, so a record that is only partly filled is
            // still sent.
            try {
                put(HiveKeys.KEY_category.value, "hive_first_open")
                // The referrer is whatever AnalyticsReferrerSender holds when this runs.
                put(HiveKeys.KEY_referrer.value, AnalyticsReferrerSender.referrer)
                put(HiveKeys.KEY_adid.value, Android.getAdvertisingId())
                put(HiveKeys.KEY_installType.value, installType)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        sendAnalyticsHiveLog(logData)
    }

    /**
     * ## 리뷰 버튼 클릭시
     * - 클릭한 버튼 타입과 화면 방향을 로그로 전송
     */
    fun sendReviewClick(buttonType: String) {
        val logData = JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_review_click")
                // Lower-casing uses Locale.US, so the button type does not vary with the device
                // language.
                put(HiveKeys.KEY_buttontype.value, buttonType.lowercase(Locale.US))
                put(
                    "orient",
                    if (HiveActivity.getRecentActivity().resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) "1" else "2"
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        sendAnalyticsHiveLog(logData)
    }

    /**
     * ## 프로모션 팝업의 정상적 출력 이후에 진입가능한 이미지 다운로드 단계 로그
     */
    fun sendPromotionImageDownloadLog(downloadTime: Long = 0, totalCount: Int = 0, successCount: Int = 0) {
        // SDK 설정 완료 이전에는 전송하지 않는다.
        if(!HiveLifecycle.isSdkSetup()) {
            return
        }

        runCatching {
            JSONObject().apply {
                put(HiveKeys.KEY_category.value, "hive_promotion_image_download_log")
                put(HiveKeys.KEY_networkType.value, Platform.readNetworkType())
                put(HiveKeys.KEY_download_time.value, downloadTime)
                put(HiveKeys.KEY_total_image_count.value, totalCount)
                put(HiveKeys.KEY_success_image_count.value, successCount)
            }
        }.onSuccess {
            sendAnalyticsHiveLog(it)
        }
    }

    /**
     * ## 로그인 서버 선택 로그
     */
    fun sendLoginServerSelectLog() {
        val hiveLogData = JSONObject().apply {
            try {
                // The record holds only its category; the log's presence marks that this step was
                // reached.
                put(HiveKeys.KEY_category.value, "hive_login_server_select_log")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        sendAnalyticsHiveLog(hiveLogData)
    }


    /**
     * 구매 이벤트로 유저 매출 전송
     */
    fun sendRevenueEvent(analyticsRevenue: Analytics.AnalyticsRevenue) {
        // Uses "Purchase" as the event name; the other overload lets callers name the revenue
        // event themselves.
        sendRevenueEvent(AnalyticsDefineEvent.PURCHASE.value, analyticsRevenue)
    }

    /**
     * [AnalyticsRevenue] 유저 매출 전송
     */
    fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue) {
        AnalyticsProviderAdapter.sendRevenueEvents(eventName, analyticsRevenue)
    }

    /**
     * 분석 로그 전송
     */
    fun sendAnalyticsLog(logData: Map<String, Any>): Boolean {
        // Hands the map to the transfer without adding a category, unlike the Hive log helpers
        // above.
        return AnalyticsLogTransfer.sendAnalyticsLog(logData)
    }

    /**
     * 분석 로그 전송
     */
    fun sendAnalyticsLog(logData: JSONObject): Boolean {
        return AnalyticsLogTransfer.sendAnalyticsLog(logData)
    }

    /**
     * 클라이언트에서 수집한 에뮬레이터 체크 항목들의 정보를 로그로 전송한다.
     *
     * @param emulator 에뮬레이터 인식 여부
     * @param baseData 에뮬레이터 구성요소 데이터
     */
    fun sendClientEmulatorBaseDataLog(emulator: String, baseData: String) {
        // Both values are sent as the strings given; this method does not check or parse them.
        sendAnalyticsHiveLog(JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_client_emulator_base_data_log")
                put(HiveKeys.KEY_emulator.value, emulator)
                put(HiveKeys.KEY_baseData.value, baseData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        })
    }

    /**
     * ## 세션 시간 로그
     */
    fun sendSessionTimespan(startSec: Long, lengthSec: Long) {
        val hiveLogData = JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_session_timespan")
                // Start and length are passed through unchanged; this method does not check that
                // length is non-negative.
                put(HiveKeys.KEY_session_start.value, startSec)
                put(HiveKeys.KEY_session_length.value, lengthSec)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        sendAnalyticsHiveLog(hiveLogData)
    }

    /**
     * [Analytics] provider 3자 설정정보 dump
     */
    private fun writeConsentSettings(
        consentSettings: Map<String, String>,
        infoName: String? = null
    ): Boolean {
        return runCatching {
            // A blank name stores under the base key; otherwise the name is appended as given. For
            // example, "Adjust" gives analytics.consent_settings.Adjust.
            val target = if(infoName.isNullOrBlank()) {
                "analytics.consent_settings"
            } else {
                "analytics.consent_settings.$infoName"
            }
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            // The map is written with Java serialization, then Base64-encoded and then
            // hex-encoded, so it is stored as a single string property.
            objectOutputStream.writeObject(consentSettings)
            val bytes = byteArrayOutputStream.toByteArray()
            StringUtil.toBase64Encode(bytes)?.run {
                StringUtil.toHexString(this)?.run {
                    Property.INSTANCE.setValue(target, this)
                    // Because runCatching is inline, these returns exit the function directly. The
                    // result is whether the properties were written, or false when either encoding
                    // step yields null.
                    return Property.INSTANCE.writeProperties()
                }
            }
            return false
        }.onFailure {
            // Exceptions are logged and reported as false; callers get no other sign of the
            // failure.
            LoggerImpl.w("[Analytics] writeConsentSettings failure : $it")
        }.getOrDefault(false)
    }

    /**
     * [Analytics] provider 3자 설정정보 load
     */
    private fun loadConsentSettings(key: String? = null): MutableMap<String, String> {
        return runCatching {
            val target = when {
                key.isNullOrBlank() -> "analytics.consent_settings"
                else -> "analytics.consent_settings.$key"
            }

            // Reverses the storage steps in order: hex to bytes, Base64 decode, then deserialize.
            // A null at any step gives an empty map.
            Property.INSTANCE.getValue(target)?.run {
                StringUtil.toHexByteArray(this)?.run {
                    StringUtil.toBase64Decode(this)?.run {
                        ObjectInputStream(ByteArrayInputStream(this)).readObject() as MutableMap<String, String>
                    }
                }
            } ?: mutableMapOf()
        }.onFailure {
            // A decode or cast failure is logged and an empty map is returned, which
            // setConsentToProviders treats as nothing stored.
            LoggerImpl.w("[Analytics] loadConsentSettings failure : $it")
        }.getOrDefault(mutableMapOf())
    }

    /**
     * 전송되지 못한 로그들의 개수 반환
     */
    fun remainAnalyticsLogCount(): Int {
        return AnalyticsLogTransfer.remainLogCount()
    }

    /**
     * Lifecycle
     */
    /**
     * [Application] onCreate
     * - [intent] : 초기 Intent 값
     */
    fun onCreate(intent: Intent?) {
        AnalyticsProviderAdapter.onCreate(intent)
    }

    /**
     * [Activity] onResume
     */
    fun onResume(activity: Activity) {
        // The providers are resumed before saved logs are reloaded.
        AnalyticsProviderAdapter.onResumed()

        // Reloads the logs that onPause saved, so records queued before the pause can still be
        // sent.
        AnalyticsLogTransfer.loadSavedLog() // 저장된 로그를 로드
    }
    /**
     * [Activity] onPause
     * - 기기에 존재하는 로그 데이터를 저장한다.
     */
    override fun onPause(activity: Activity) {
        // The providers are paused before queued logs are saved.
        AnalyticsProviderAdapter.onPaused()

        // 일시정지될 때에는 기존 로그 메모리를 저장한다.
        AnalyticsLogTransfer.saveAndClearLog()
    }

    /**
     * [Activity] onNewIntent
     */
    fun onNewIntent(activity: Activity, intent: Intent?) {
        // 이미 실행된 앱에 딥링크로 재실행하여도 onNewIntent() 로 인텐트가 넘어옴
        AnalyticsProviderAdapter.onNewIntent(intent)
    }

    /**
     * [BroadCastReceiver] onReceive
     */
    fun onReferrerReceive(context: Context, intent: Intent) {
        // The referrer broadcast is passed to the providers unchanged; this method does not read
        // the intent itself.
        AnalyticsProviderAdapter.onReferrerReceives(context, intent)
    }
}
