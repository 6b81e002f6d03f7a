package com.galvivo.analytics

import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.put
import com.galvivo.standalone.HiveLifecycle
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * For Analytics class.
 *
 * Analytics 의 로그를 HIVE Server 로 전달하는 기능을 담당한다.
 * App 의 Analytics 로그를 저장, 분리, Network 전송 등의 가능을 수행하다.
 */
object AnalyticsLogTransfer {

    /**
     * No-op. Touching the object is enough to create both senders and start their timers.
     */
    fun initialize() {

    }

    internal val analyticsSender          = AnalyticsLogSender("/hive_analytics/", AnalyticsImpl.analyticsSendLimit, AnalyticsImpl.analyticsQueueLimit, AnalyticsImpl.analyticsSendCycleSeconds, false)
    /**
     * Debug logs tick every second, send up to 1000 per batch and bypass the queue limit.
     */
    internal val debugLogSender           = AnalyticsLogSender("/hive_log/", DEBUG_MAX_SEND_LOG_COUNT, DEBUG_MAX_SAVE_COUNT, DEBUG_DEFAULT_TIMER_SECONDS, true)

    private fun addLogBody(loggingData: JSONObject) {
        try {
            val nowDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            val serverDateFormat = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US)
            val serverDate = serverDateFormat.time
            // dateTime uses the Hive server-based time once a base time is set. device_dateTime
            // below always uses the device clock.
            val nowDate = if (HiveTime.isSetBaseTime()) HiveTime.hiveTime else serverDate
            // No time zone is set on the formatter, so both times use the device's default zone.
            val dateTime = nowDateFormat.format(nowDate)
            loggingData.put(HiveKeys.KEY_dateTime,          dateTime)

            val deviceDateTime = nowDateFormat.format(serverDate)
            loggingData.put(HiveKeys.KEY_device_dateTime,   deviceDateTime)

            val timezoneDate = SimpleDateFormat("Z", Locale.US)
            var timezone = timezoneDate.format(nowDate) // timezone = +0900
            // "Z" always yields sign plus four digits. Example: "-0530" becomes "-05:30", then
            // "GMT-05:30".
            timezone = timezone.substring(0, 3) + ":" + timezone.substring(3, 5) // +09:00
            timezone = "GMT$timezone" // GMT+09:00
            loggingData.put(HiveKeys.KEY_timezone,          timezone)
            loggingData.put(HiveKeys.KEY_is_hive_time,      if (HiveTime.isSetBaseTime()) "Y" else "N")

            val randomUUID = UUID.randomUUID().toString()
            // 32 hex characters with no hyphens.
            val guid = randomUUID.replace("-", "")
            loggingData.put(HiveKeys.KEY_guid.value,       guid)

            val account = HiveLifecycle.getAccount()
            val vid = account.vid ?: ""
            val uid = account.uid ?: ""

            // Falls back from the account did to auth.did, then authv4.did, and ends as an empty
            // string if all are blank.
            var did = account.did ?: ""
            if (did.isBlank()) {
                did = Property.INSTANCE.getValue("auth.did") ?: ""
            }
            if (did.isBlank()) {
                did = Property.INSTANCE.getValue("authv4.did") ?: ""
            }

            loggingData.put(HiveKeys.KEY_vid,               vid)
            loggingData.put(HiveKeys.KEY_vid_type,          account.vidType)
            loggingData.put(HiveKeys.KEY_uid,               uid)

            loggingData.put(HiveKeys.KEY_did,               did)

            // A caller-supplied category is kept. Only a missing one becomes "test".
            if (loggingData.has("category") == false) {
                loggingData.put(HiveKeys.KEY_category, "test")
            }

            loggingData.put(HiveKeys.KEY_server_id,        Configuration.serverId)
        } catch (e: JSONException){
            e.printStackTrace()
        }
    }

    /**
     * Buffering Logs count.
     * @return Buffered logs count.
     */
    fun remainLogCount(): Int {
        return analyticsSender.logPersister.getLogCount()
    }

    /**
     * Save and Clear buffered logs.
     */
    fun saveAndClearLog() {
        analyticsSender.logPersister.apply {
            // Does nothing when the buffer is empty.
            if (getLogCount() > 0) saveLogFile(true)
        }
    }

    /**
     * Load Logs
     */
    fun loadSavedLog() {
        analyticsSender.logPersister.loadLogFile(true)
    }

    /**
     * Buffering Log for local.
     */
    fun sendAnalyticsLog(logData: Map<String, Any>): Boolean
    {
        // Throws ClassCastException if the map does not convert to a JSONObject.
        val jsonObject = Android.mapToJSON(logData) as JSONObject
        return sendAnalyticsLog(jsonObject)
    }

    /**
     * Buffering Log for local.
     * @param jsonLogData Buffering JSON log data.
     * @return true 를 return is successfully saved.
     */
    fun sendAnalyticsLog(jsonLogData: JSONObject): Boolean {
        // The limit counts in-flight plus buffered logs. Example: a limit of 100 with 30 sending
        // and 70 buffered rejects the log.
        if ((analyticsSender.currentSendingCount + analyticsSender.logPersister.getLogCount()) < AnalyticsImpl.analyticsQueueLimit) {
            return sendAnalyticsLog(jsonLogData, false, analyticsSender.logPersister)
        }
        return false;
    }

    /**
     * Buffering Hive Log for local.
     * @param jsonLogData Buffering JSON log data.
     * @return true 를 return is successfully saved.
     */
    fun sendAnalyticsHiveLog(jsonLogData: JSONObject): Boolean {
        // Hive and debug logs are never checked against the queue limit.
        return sendAnalyticsLog(jsonLogData,  true, analyticsSender.logPersister)
    }

    fun sendDebugLog(jsonLogData: JSONObject): Boolean {
        return sendAnalyticsLog(jsonLogData, true, debugLogSender.logPersister)
    }

    /**
     * Buffering Log for local.
     * @param jsonLogData Buffering JSON log data.
     * @param isHiveLog true 이면 예약 (Hive) 로그를 버퍼링 queue 에 넣고, false 이면 이벤트 (Analytics) 로그를 버퍼링 queue 에 넣는다.
     * @return true 를 return is successfully saved.
     */
    fun sendAnalyticsLog(jsonLogData: JSONObject, isHiveLog: Boolean, logPersister: AnalyticsLogPersisterV2): Boolean {
        addLogBody(jsonLogData)
        var result: Boolean
        // Hive and debug logs go to the front of the queue, event logs to the back.
        result = when (isHiveLog) {
            true -> {
                logPersister.pushFrontLogs(jsonLogData)
            }
            false -> {
                logPersister.pushBackLogs(jsonLogData)
            }
        }
        return result
    }

    /**
     * Gates both senders together. Logs are still buffered while this is false.
     */
    fun setSenderReadyState(readyFlag: Boolean) {
        analyticsSender.setIsReadyToSending(readyFlag)
        debugLogSender.setIsReadyToSending(readyFlag)
    }

    private const val DEBUG_MAX_SEND_LOG_COUNT   = 1_000
    private const val DEBUG_MAX_SAVE_COUNT   = 10_000
    private const val DEBUG_DEFAULT_TIMER_SECONDS   = 1.0f
}
