package com.galvivo.analytics

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.put
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.analytics.AnalyticsLog
import com.galvivo.standalone.HiveLifecycle
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Analytics calls sent at once rather than through the log queue.
 */
internal object AnalyticsNetwork {

    /**
     * Sends one concurrent-user report (category "hive_ccu") as a one-log batch. Times are in
     * seconds, prevLatency in milliseconds. The callback runs on the request's own thread.
     */
    fun concurrent(
        playTime: Long,
        activeTime: Long,
        backgroundTime: Long,
        prevLatency: Long,
        callback: (AnalyticsLog.AnalyticsLogResponse) -> Unit
    ) {
        val account = HiveLifecycle.getAccount()
        val log = JSONObject().apply {
            put(HiveKeys.KEY_category, "hive_ccu")
            put(HiveKeys.KEY_dateTime, SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(HiveTime.getHiveTime()))
            put(HiveKeys.KEY_vid, account.vid ?: "")
            put(HiveKeys.KEY_uid, account.uid ?: "")
            put(HiveKeys.KEY_did, account.did ?: "")
            put(HiveKeys.KEY_server_id, Configuration.serverId)
            put("playTime", playTime)
            put("activeTime", activeTime)
            put("backgroundTime", backgroundTime)
            put("prevLatency", prevLatency)
        }
        Protocol<AnalyticsLog>().apply {
            setParam(HiveKeys.KEY_appId, Configuration.appId)
            setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            setParam(HiveKeys.KEY_market, Configuration.market)
            setParam(HiveKeys.KEY_logBody, JSONArray().put(log))
        }.request { callback(it.response) }
    }
}
