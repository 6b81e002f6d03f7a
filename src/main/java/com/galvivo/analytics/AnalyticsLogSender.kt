/*
 * Periodically drains a persisted log buffer and posts it to the server in batches. Construction
 * starts the timer right away, but ticks do nothing until setIsReadyToSending(true). After that,
 * each tick takes up to maxSendLogCount logs as a transaction and stamps app and device fields
 * onto a request. It posts the request and commits or rolls back on the response. A companion-wide
 * flag keeps instances from sending at once, and the analytics instance reschedules itself when
 * the configured cycle changes.
 */
package com.galvivo.analytics

import android.os.Build
import android.util.Log
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.Request
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.analytics.AnalyticsLog
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray

internal class AnalyticsLogSender(path: String, maxSendLogCount: Int, maxSaveLogCount: Int, sendingCycleSecond: Float, isBlockLog: Boolean) {

    /**
     * The thread is a daemon, so the timer does not keep the process alive, and with a single
     * thread one sender's ticks never run side by side.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor {
        Thread(it).apply { isDaemon = true }
    }
    private val maxSendLogCount = maxSendLogCount
    private val maxSaveLogCount = maxSaveLogCount
    /**
     * This is a var because the analytics instance replaces it with
     * AnalyticsImpl.analyticsSendCycleSeconds before rescheduling.
     */
    private var sendingCycleSecond = sendingCycleSecond
    private val isBlockLog = isBlockLog

    /**
     * While false, each tick returns before reading the buffer or taking the shared flag.
     */
    private var isReadyToSending = false

    /**
     * Each setParam stamps one app, OS, SDK or device field; an exception skips the remaining
     * fields, but the send still goes ahead without them.
     */
    private fun addLogHeader(analyticsLog: Protocol<AnalyticsLog>) {
        try {
            analyticsLog.setParam(HiveKeys.KEY_appId, Configuration.appId)
            analyticsLog.setParam(HiveKeys.KEY_app_version, Android.appVersion)
            analyticsLog.setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
            analyticsLog.setParam(HiveKeys.KEY_company, Configuration.company)
            analyticsLog.setParam(HiveKeys.KEY_companyIndex, Configuration.companyIndex)
            analyticsLog.setParam(HiveKeys.KEY_channel, Configuration.channel)

            analyticsLog.setParam(HiveKeys.KEY_os, Platform.platform)
            analyticsLog.setParam(HiveKeys.KEY_os_version, Build.VERSION.RELEASE)

            analyticsLog.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            analyticsLog.setParam(HiveKeys.KEY_interface_version, Configuration.interfaceVersion)

            analyticsLog.setParam(HiveKeys.KEY_device_language, Android.languageCode)
            analyticsLog.setParam(HiveKeys.KEY_model, Android.deviceModel)

            analyticsLog.setParam(HiveKeys.KEY_cpu, Android.getCPUType())

            analyticsLog.setParam(HiveKeys.KEY_market, Configuration.market)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancels any earlier schedule without interrupting a running tick, then schedules at a fixed
     * rate with the first tick one period out; for example, 1.0f gives 1000 ms and 0.5f gives 500
     * ms.
     */
    private fun execute() {
        future?.cancel(false)
        val cycleMillis = (sendingCycleSecond * 1_000).toLong()
        future = executor.scheduleAtFixedRate({
            if (!isReadyToSending) {
                return@scheduleAtFixedRate
            }
            sendingLog()

            // Only the analytics instance follows the live setting; calling execute from inside
            // the task cancels this schedule and starts one at the new period, and the current
            // tick still finishes.
            if (this === AnalyticsLogTransfer.analyticsSender && sendingCycleSecond != AnalyticsImpl.analyticsSendCycleSeconds) {
                sendingCycleSecond = AnalyticsImpl.analyticsSendCycleSeconds
                execute()
            }
        }, cycleMillis, cycleMillis, TimeUnit.MILLISECONDS)
    }

    /**
     * Kotlin runs initializers in declaration order, so this null is assigned before the init
     * block calls execute; moving init above this line would let the initializer overwrite the
     * scheduled future with null.
     */
    private var future: ScheduledFuture<*>? = null

    /**
     * Holds the number of logs in the request now in flight; the transfer adds it to the buffered
     * count when checking the queue limit, and it returns to 0 once a response has been checked.
     */
    internal var currentSendingCount = 0
        private set

    internal val logPersister = AnalyticsLogPersisterV2(path)

    private val LIMIT_FREEMEM_SIZE = 2L // MB

    init {
        execute()
    }

    private fun sendingLog() {
        // isSending is shared by every sender, so a tick is dropped while any other sender is
        // mid-send. Every return below must reset it and end the remote logger process.
        // A sender with nothing buffered leaves the flag alone: both timers tick every second
        // from the same start, so an empty one taking it each tick could starve the other.
        if (logPersister.getLogCount() == 0) return
        if (isSending.compareAndSet(false, true) == false) {
            return
        }

        if (isBlockLog) {
            RemoteLoggerV2.beginRemoteLoggerProcess()
        }

        // 메모리 사용 확인
        val runtime = Runtime.getRuntime()
        val usedMemory = (runtime.totalMemory() - runtime.freeMemory())
        // Headroom in whole MB is max heap minus used heap, floored: max 256, total 100 and free
        // 20 give 80 used and 176 free, while 1.9 MB of headroom floors to 1 and skips this tick.
        val freeMemorySize = (runtime.maxMemory() - usedMemory) / (1024 * 1024)

        // 남은 메모리가 LIMIT_FREEMEM_SIZE MB 미만이면 전송하지 않는다.
        if (LIMIT_FREEMEM_SIZE > freeMemorySize) {
            val logString = String.format("Analytics Log Send Error : Limit Memory = %d MB, Free Memory = %d MB", LIMIT_FREEMEM_SIZE, freeMemorySize)
            Log.w("HIVE", logString)

            isSending.set(false)
            if (isBlockLog) {
                RemoteLoggerV2.endRemoteLoggerProcess()
            }
            return
        }

        // The factory builds a fresh AnalyticsLog by reflection through its no-argument
        // constructor.
        val log = Protocol<AnalyticsLog> { AnalyticsLog::class.java.getDeclaredConstructor().newInstance() }
        log.retryNetwork = false
        addLogHeader(log)

        // Batch size is the smaller of the limit and the buffered count: a limit of 1000 with 2500
        // buffered sends 1000, and with 300 buffered sends 300.
        val sendCount = if (maxSendLogCount < logPersister.getLogCount()) maxSendLogCount else logPersister.getLogCount()
        val transaction = logPersister.getLogTransaction(sendCount)

        // An empty transaction ends the tick with the flag and the remote logger process released,
        // as every exit must.
        if (transaction.logs.size == 0) {
            isSending.set(false)
            if (isBlockLog) {
                RemoteLoggerV2.endRemoteLoggerProcess()
            }
            return
        }

        val logBody = JSONArray()
        for(log in transaction.logs) {
            logBody.put(log)
        }
        if (logBody.length() == 0) {
            isSending.set(false)
            if (isBlockLog) {
                RemoteLoggerV2.endRemoteLoggerProcess()
            }
            return
        }

        try {
            log.setParam(HiveKeys.KEY_logBody, logBody)
        } catch (e: Exception) {
            e.printStackTrace()
            isSending.set(false)
            if (isBlockLog) {
                RemoteLoggerV2.endRemoteLoggerProcess()
            }
            return
        }
        currentSendingCount = logBody.length()

        log.setHeader("Accept", Request.ContentType.JSON.value);

        // The response is read right after this call, so a later tick on this single thread cannot
        // start until it returns.
        val analyticsLog = log.request()

        try {
            val isSendingSuccess = analyticsLog.response.isSuccess

            if (isSendingSuccess) {
                // Success commits the batch; any other response rolls it back and logs the
                // response text.
                transaction.commit()
            } else {
                transaction.rollback()
                val logString = String.format("Analytics Log Send Error : ${analyticsLog.response}")
                Log.e("HIVE", logString)
            }
            currentSendingCount = 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        isSending.set(false)
        if (isBlockLog) {
            RemoteLoggerV2.endRemoteLoggerProcess()
        }
    }

    /**
     * The transfer's setSenderReadyState sets this on both senders together.
     */
    fun setIsReadyToSending(readyFlag: Boolean) {
        isReadyToSending = readyFlag
    }

    companion object {
        /**
         * A single flag is shared by every instance in the process, so the analytics and debug
         * senders never post at the same time.
         */
        @Volatile
        private var isSending = AtomicBoolean(false)
    }
}
