/*
 * Queues log entries as JSON objects in memory and forwards them to the analytics transfer from a
 * background thread, gated by a token-based activation flow. A deep-link string in the activity
 * intent supplies a token. An agreement dialog then triggers a server verification, which sets the
 * enable flag and an expiry time measured from when the token was captured. All state lives in
 * this singleton. Queue access runs through synchronized methods, and a per-thread block list
 * keeps entries logged during a send from being queued again. A rejection, a blank token, a failed
 * verification or an expired session clears the queue and switches logging off.
 */
package com.galvivo.analytics.logger

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galvivo.analytics.AnalyticsLogTransfer
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.provision.VerifyRemoteLogging
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

object RemoteLoggerV2
{
    // JSON field names used by makeRemoteLog for every entry.
    private const val kMessage: String = "baseData"
    private const val kTag: String = "logTag"
    private const val kLevel: String = "logLevel"
    private const val kTime: String = "logTime"
    private const val kOrder: String = "logOrder"
    private const val kLaunchOrder: String = "launchOrder"
    private const val kIsSDKLog: String = "isSDKLog"
    // Preference key for the launch counter, which init increments once per process.
    private const val kLaunchOrder_StoreKey: String = "RemoteLogger_launchOrder"

    // Session length in minutes used when the server's remaining time is not above
    // kSESSION_TIME_INVALIDED.
    internal const val kSESSION_DEFAULT_MINUTES: Int = 10
    internal const val kSESSION_TIME_INVALIDED: Int = 0

    // Moment the token was captured; saveTokenFromURI resets it, and the session expiry is counted
    // from it.
    private var tokenCatchTime: Date? = null
    // When set, isActivate compares it with the current time; while null, no expiry check happens.
    internal var expiredDate: Date? = null

    private var token: String? = null
    // Starts true, so entries are queued before any token is verified; discardStackedLog clears it
    // and saveTokenFromURI sets it again.
    private var isTemporaryAllowRemoteLogging = true

    // Per-process sequence number stamped on each entry, paired with launchOrder to order entries
    // across launches.
    private var logOrder: Long = 0L
    private var launchOrder: Long = 0
    // Pending entries in FIFO order; pushStackedLog appends them and sendStackedLog drains them
    // from the head.
    private val logDeque: MutableList<JSONObject> = ArrayList()

    private const val preferenceName: String = "hiveLogging"

    // If no token has been captured, this falls back to now, so the expiry is then counted from
    // the first call.
    internal fun getTokenCatchTime(): Date {
        if( tokenCatchTime == null )  {
            tokenCatchTime =
                Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time
        }

        return tokenCatchTime!!
    }

    // Reads and writes the shared Logger flag rather than a field of its own.
    internal var isEnableRemoteLogging: Boolean
        get() {
            return Logger.remoteLogEnable
        }
        set(value) {
            Logger.remoteLogEnable = value
        }

    // IDs of threads currently inside a send; the list is synchronized because different threads
    // add and remove IDs.
    private val logBlockThreadsID: MutableList<Long> = Collections.synchronizedList(ArrayList())

    // True while the calling thread sits between begin and endRemoteLoggerProcess, so log drops
    // whatever that thread emits during a send.
    private val isThreadLock : Boolean
        get() {
            val currentThreadID = Thread.currentThread().id
            return logBlockThreadsID.contains(currentThreadID)
        }

    @Synchronized
    private fun makeRemoteLog(level: String
                      ,tag: String
                      ,message: String
                      ,isSDKLog: Boolean): JSONObject {
        // Longer messages are cut to their first 4096 characters; a 5000-character message keeps
        // 4096.
        val maxMessageLimit = 4096

        var logMessage = message

        if( logMessage.length > maxMessageLimit )
            logMessage = logMessage.substring(0, 4096)

        val date =
            Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time
        val formatter =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        val logTime: String = formatter.format(date)
        val jsonObj = JSONObject()
        try {
            jsonObj.put("category", "hive_client_remote_logging_log")
            jsonObj.put(kMessage, logMessage)
            jsonObj.put(kTag, tag)
            jsonObj.put(kLevel, level)
            jsonObj.put(kTime, logTime)
            jsonObj.put(kIsSDKLog, if(isSDKLog) 1 else 0)
            // logOrder advances only after every put succeeds; if one throws, the counter stays
            // put and a partially filled object is returned.
            jsonObj.put(kOrder, logOrder)
            jsonObj.put(kLaunchOrder, launchOrder)
            logOrder++
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObj
    }


    @Synchronized
    private fun pushStackedLog(jsonObj: JSONObject) {
        logDeque.add(jsonObj)
    }

    // Clears both flags, so isActivate stays false until saveTokenFromURI grants temporary
    // permission again.
    @Synchronized
    fun discardStackedLog() {
        isTemporaryAllowRemoteLogging = false
        isEnableRemoteLogging = false
        logDeque.clear()
    }

    // Entries stay queued while not enabled. Each loop sends the head, then removes it, inside a
    // begin/end pair. Because the method holds the object lock, other threads' pushes wait until
    // draining finishes.
    @Synchronized
    fun sendStackedLog() {
        if (!isEnableRemoteLogging) return
        while (logDeque.isNotEmpty()) {
            beginRemoteLoggerProcess()
               AnalyticsLogTransfer.sendDebugLog(logDeque.first())

            logDeque.remove(logDeque.first())
            endRemoteLoggerProcess()
        }
    }

    // Must be paired with endRemoteLoggerProcess on the same thread, or that thread's logs keep
    // being dropped.
    fun beginRemoteLoggerProcess() {
        val currentThreadID = Thread.currentThread().id
        logBlockThreadsID.add(currentThreadID)
    }

    fun endRemoteLoggerProcess() {
        val currentThreadID = Thread.currentThread().id
        logBlockThreadsID.remove(currentThreadID)
    }

    // Either flag is enough. A past expiredDate returns false and, as a side effect, disables
    // logging and empties the queue.
    fun isActivate(): Boolean {
        var ret = isEnableRemoteLogging || isTemporaryAllowRemoteLogging
        if( !ret ) return ret

        val expiredDate = expiredDate
        if (expiredDate != null) {
            val now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time
            if (expiredDate.before(now)) {
                ret = false
                discardStackedLog()
            }
        }
        return ret
    }

    // Entries are dropped when the calling thread is mid-send or logging is inactive.
    fun log(level: String
            , tag: String
            , msg: String
            , isSDKLog: Boolean) {
        if (isThreadLock) {
            return
        }
        if (isActivate()) {
            val logJsonObj = makeRemoteLog(level, tag, msg, isSDKLog)
            pushStackedLog(logJsonObj)
        }
    }

    // The "action" extra is treated as a URI string. When it matches, the agreement dialog is
    // shown and the extra is removed so it is not handled twice.
    fun onNewIntent(activity: Activity, intent: Intent?) {
        if (intent != null) {
            val action = intent.getStringExtra("action")
            if (action != null) {
                if (saveTokenFromURI(action)) {
                    remoteLoggingValidation(activity)
                    intent.removeExtra("action")
                }
            }
        }
    }

    // Only captures the token and removes the extra; no dialog is shown from here.
    fun onResume(activity: Activity) {
        activity.intent?.let { remoteIntent ->
            val action = remoteIntent.getStringExtra("action")
            if( action != null ) {
                if (saveTokenFromURI(action)) {
                    activity.intent?.removeExtra("action")
                }
            }
        }
    }

    // OK leads to remoteLoggingAgreementAccept and Cancel to Reject; show runs on the UI thread.
    private fun showRemoteLogginAgreementAlert(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(Resource.getString("hive_remotelogging_validation_title"))
            .setMessage(
                Resource.getString(
                    "hive_remotelogging_validation_content"
                )
            )
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            remoteLoggingAgreementAccept()
        }
        builder.setNegativeButton(android.R.string.cancel) { _, _ ->
            remoteLoggingAgreementReject()
        }
        activity.runOnUiThread { builder.create().show() }
    }

    fun remoteLoggingValidation(activity: Activity) {
        // A missing or blank token stops logging and discards queued entries instead of asking the
        // user.
        if (token == null || token.isNullOrBlank()) {
            // 로그 폐기 및 중지
            discardStackedLog()
            LoggerImpl.w("HiveRemoteLoggerV2's token is empty.")

            return
        }
        showRemoteLogginAgreementAlert(activity)
    }

    // The did falls back to the stored "authv4.did" property. The player id and Authorization
    // header are added only when both vid and accessToken are non-null. Exceptions while setting
    // parameters are logged, and the request is still sent.
    fun verifyRemoteLogging(account: HiveLifecycle.HiveAccount,
                            token: String,
                            callback: (VerifyRemoteLogging) -> Unit) {
        val protocol = Protocol<VerifyRemoteLogging> {
            VerifyRemoteLogging::class.java.getDeclaredConstructor().newInstance()
        }
        var _did = account.did
        if( _did == null )
            _did = Property.INSTANCE.getValue("authv4.did")
        try {
            protocol.setParam(HiveKeys.KEY_appid, Configuration.appId ?: "")
            protocol.setParam(HiveKeys.KEY_token, token)
            protocol.setParam(HiveKeys.KEY_did, _did)

            account.vid?.let {
                account.accessToken?.let {
                    protocol.setParam(HiveKeys.KEY_player_id, account.vid)
                    protocol.setHeader(HiveKeys.KEY_Authorization, it)
                }
            }

            protocol.setParam(
                HiveKeys.KEY_hive_certification_key,
                Configuration.hiveCertificationKey,
            )
        }catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] connect Exception: $e")
        }
        protocol.request {
            callback(it)
        }
    }

    private fun remoteLoggingAgreementReject() {
        discardStackedLog()
    }

    // Verifies with the most recent account, or the current one. On success the enable flag takes
    // the server's verify value. The expiry is catch time plus remainMinutes: catch 12:00 with 30
    // minutes gives 12:30, and 0 minutes falls back to 10, giving 12:10.
    private fun remoteLoggingAgreementAccept() {
        if (token != null && token!!.isNotBlank()) {
            val recentHiveAccount: HiveLifecycle.HiveAccount? = HiveLifecycle.getRecentHiveAccount()
            verifyRemoteLogging(recentHiveAccount ?: HiveLifecycle.getAccount(), token!!) {
                if (it.response.isSuccess) {
                    try {
                        isEnableRemoteLogging = it.response.verify
                        // a remaining time that is not positive falls back to the default session length
                        val sessionRemainTime = it.response.remainMinutes
                            .takeIf { remainTime -> remainTime > kSESSION_TIME_INVALIDED }
                            ?: kSESSION_DEFAULT_MINUTES
                        val cal: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US)
                        cal.time = getTokenCatchTime()
                        cal.add(Calendar.MINUTE, sessionRemainTime)
                        expiredDate = cal.time

                    } catch (e: Exception) {
                        LoggerImpl.e("remoteLoggingValidation parsing boolean exception is occurred!")
                    }
                }
                // Also reached for unsuccessful responses, so a failed verification discards the
                // queue.
                if( !isEnableRemoteLogging ) {
                    discardStackedLog()
                }
            }
        } else {
            LoggerImpl.e("remoteLoggingValidation token is not exist!")
        }
    }

    fun saveTokenFromURI(strUri: String): Boolean {
        val uri = Uri.parse(strUri)
        val schemeHost = uri.host
        val schemePath = uri.path
        val parameterNames = uri.queryParameterNames
        if( schemeHost == "hive" && schemePath == "/debug/remoteloging") {
            val params: MutableMap<String, String?> = HashMap()
            for (queryParam in parameterNames) {
                val queryValue = uri.getQueryParameter(queryParam)
                params[queryParam] = queryValue
            }
            token = params["token"]

            isTemporaryAllowRemoteLogging = true

            tokenCatchTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time

            return true
        }
        return false
    }

    // Runs on first access to the object: it reads the stored launch counter (0 on first launch),
    // stores counter + 1, then starts the sender.
    init {
        HiveCoreInitializer.initContext.apply {
            var sharedPreference = getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

            launchOrder = sharedPreference.getLong(kLaunchOrder_StoreKey,0)
            with( sharedPreference.edit() ) {
                putLong(kLaunchOrder_StoreKey, launchOrder + 1 )
                apply()
            }
        }
        runLogProcess()
    }

    // A daemon thread checks the queue every 10 ms and drains it when non-empty; being a daemon,
    // it does not keep the process alive.
    private fun runLogProcess() {
        val executorService = Executors.newSingleThreadScheduledExecutor {it->
            Thread(it).apply {
                isDaemon = true
            }
        }
        executorService.scheduleAtFixedRate({
            if( logDeque.isNotEmpty() ) {
                sendStackedLog()
            }
        },10,10, TimeUnit.MILLISECONDS )
    }

}
