/*
 * Reports concurrent-user activity at fixed intervals. onStart schedules a fixed-rate task on a
 * single daemon thread every two minutes. onStop cancels that task and records when the app went
 * to the background. Both entry points run under one fair lock, and isStarted turns repeated calls
 * into no-ops. Across a stop/start pair the object keeps lastTaskTime, stopTime and the
 * accumulated seconds, so the next first run is delayed and shortened to complete the interrupted
 * period. Each run adds the elapsed seconds to playTime and sends them through
 * AnalyticsNetwork.concurrent. On success it remembers the account vid or uid and the response
 * latency for the next report.
 */
package com.galvivo.analytics

import com.galvivo.core.HiveTime
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal object AnalyticsCCUSender {
    private val TAG = AnalyticsCCUSender::class.java.name
    /**
     * One worker thread runs at most one report at a time, and as a daemon it does not keep the
     * JVM alive.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable).apply {
            isDaemon = true
        }
    }
    /**
     * This fair lock grants onStart and onStop in arrival order. The scheduled task takes it only
     * around its counter updates, not during the request.
     */
    private val lock = ReentrantLock(true)
    /**
     * Report interval in milliseconds: 1000 * 60 * 2 = 120000. It is also used in seconds as
     * periodTime / 1000 = 120.
     */
    private val periodTime = 1000L * 60 * 2

    /**
     * Time of the last run. onStart uses it to delay the first run so that runs stay one period
     * apart.
     */
    private var lastTaskTime: Long = 0
    /**
     * Time of the last onStop. Zero means no stop since reset, so no background time is added.
     */
    private var stopTime: Long = 0

    /**
     * Foreground seconds accumulated across runs, sent as activeTime.
     */
    private var playTime: Long = 0
    /**
     * Seconds spent between a stop and the following start, sent as backgroundTime.
     */
    private var playOutTime: Long = 0
    /**
     * Latency of the last successful response, sent with the next report.
     */
    internal var prevLatency: Long = 0L

    /**
     * Identity that last got a successful report. onStart compares the current account against it
     * to decide whether to reset the counters.
     */
    internal var beforeVid: String? = ""
    internal var beforeUid: String? = ""

    private var isStarted = false
    private var future: ScheduledFuture<*>? = null

    /**
     * Set on every onStart, even when already started. checkChangedVid measures from this time.
     */
    private var startTime: Long = 0

    // When the account's vid changes, restart play time counting from the current session start.
    private fun checkChangedVid() {
        val vid = HiveLifecycle.getAccount().vid
        // Skipped while beforeVid is empty, which is its state after reset and before the first
        // successful report.
        if (vid != null && beforeVid != null && beforeVid?.isNotEmpty()!!) {
            if (vid != beforeVid) {
                playOutTime = 0
                val diff = (getCurrentTime() - startTime) / 1000

                // Example: a vid change 50 s after onStart gives playTime 50. If 120 s or more
                // have passed, playTime becomes 0.
                playTime = if (diff < (periodTime / 1000)) {
                    diff
                } else {
                    0
                }
            }
        }
    }

    private fun getCurrentTime(): Long {
        return HiveTime.getHiveTimeTimestamp().time
    }

    /**
     * Clears the counters and the remembered identity. startTime, prevLatency and isStarted are
     * left as they are.
     */
    private fun reset() {
        lastTaskTime = 0
        stopTime = 0

        playTime = 0
        playOutTime = 0

        beforeVid = ""
        beforeUid = ""
    }

    fun onStart() {
        lock.withLock {
            try {
                LoggerImpl.d(TAG, "onStart()")
                startTime = getCurrentTime()
                if (!isStarted) {
                    isStarted = true

                    // A different vid, or a different uid when there is no vid, starts counting
                    // from zero.
                    if (HiveLifecycle.getAccount()?.vid != null) {
                        if (beforeVid != HiveLifecycle.getAccount()?.vid) {
                            reset()
                        }
                    } else if (HiveLifecycle.getAccount()?.uid != null) {
                        if (beforeUid != HiveLifecycle.getAccount()?.uid) {
                            reset()
                        }
                    }

                    // Equals periodTime minus the time since the last run. For example, a last run
                    // 30 s ago gives 120000 - 30000 = 90000 ms. After reset, lastTaskTime is 0, so
                    // the value is negative and is clamped to an immediate run.
                    val initialDelay: Long = lastTaskTime + periodTime - getCurrentTime()

                    val finalInitialDelay = if (initialDelay < 0) 0 else initialDelay

                    // Time spent in the background since the last stop.
                    var remnantTime = getCurrentTime() - stopTime
                    // When stopTime is zero, now minus zero is not a background span, so nothing
                    // is added.
                    if (stopTime != 0L) {
                        playOutTime += remnantTime / 1000
                    }

                    // A long background span is replaced by the part of the interrupted period not
                    // yet counted. Example: last run at 0 s, stop at 50 s, start at 300 s gives
                    // 120 - 50 = 70 s, so the first run counts 50 s.
                    if (remnantTime > periodTime) {
                        remnantTime = periodTime - (stopTime - lastTaskTime)
                    }
                    // Captured by the task and zeroed after its first run.
                    var remnantTimeTemp = remnantTime

                    // Cancelling any earlier schedule keeps a single task running.
                    future?.cancel(true)
                    future = executor.scheduleAtFixedRate({
                        var diff = 0L
                        var activeTime = 0L
                        var backgroundTime = 0L
                        lock.withLock {
                            // Only the first run is shortened by the background time; later runs count a full period.
                            diff = ((periodTime - remnantTimeTemp) / 1000)
                            // Negative values and values above 120 count as 0. Example: a 30 s
                            // background span makes the first run count 90 s.
                            if (diff !in 0..(periodTime / 1000)) {
                                diff = 0
                            }

                            playTime += diff
                            remnantTimeTemp = 0L

                            // Runs after playTime was increased, so a vid change replaces this run's
                            // addition with the time since startTime.
                            checkChangedVid()
                            activeTime = playTime
                            backgroundTime = playOutTime
                        }

                        // The playTime argument carries only this run's seconds, and activeTime
                        // carries the running total.
                        AnalyticsNetwork.concurrent(
                            playTime = diff,
                            activeTime = activeTime,
                            backgroundTime = backgroundTime,
                            prevLatency = prevLatency
                        ) { response ->
                            if (response.isSuccess) {
                                if (HiveLifecycle.getAccount().vid != null) {
                                    beforeVid = HiveLifecycle.getAccount()?.vid
                                } else if (HiveLifecycle.getAccount().uid != null) {
                                    beforeUid = HiveLifecycle.getAccount()?.uid
                                }
                                prevLatency = response.responseLatency
                            } else {
                                LoggerImpl.wL(TAG, "AnalyticsNetwork.concurrent is failed. ${response.logContent}")
                                LoggerImpl.wR(TAG, "AnalyticsNetwork.concurrent is failed.")
                            }
                        }

                        // Stored after the request call, for the next onStart's initial-delay
                        // calculation.
                        lock.withLock {
                            lastTaskTime = getCurrentTime()
                        }
                    }, finalInitialDelay, periodTime, TimeUnit.MILLISECONDS)
                } else {
                    LoggerImpl.d(TAG, "already onStart()")
                }
            } catch (e: Exception) {
                LoggerImpl.w(TAG, "AnalyticsCCUSender.onStart() exception: ${e.message}")
            }
        }
    }

    fun onStop() {
        lock.withLock {
            try {
                LoggerImpl.d(TAG, "onStop()")
                if (isStarted) {
                    isStarted = false

                    // The counters are kept so the next onStart can resume the period.
                    future?.cancel(true)

                    stopTime = getCurrentTime()
                } else {
                    LoggerImpl.d(TAG, "already onStop()")
                }
            } catch (e: Exception) {
                LoggerImpl.w(TAG, "AnalyticsCCUSender.onStop() exception: ${e.message}")
            }
        }
    }
}
