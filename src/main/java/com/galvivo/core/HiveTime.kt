package com.galvivo.core

import android.os.SystemClock
import java.sql.Timestamp
import java.util.Date

/**
 * Server-based time. Once a base time (the server's time, from a response's Date header) is set,
 * the Hive time is that base time plus the time elapsed since, measured on the monotonic clock so
 * that changes of the device clock do not move it. Before that it is the device time.
 */
object HiveTime {
    private var base: Timestamp? = null
    private var baseElapsedRealtime = 0L

    @get:JvmName("baseTimeValue")
    @set:JvmName("baseTimeValue")
    var baseTime: Timestamp?
        @Synchronized get() = base
        @Synchronized set(value) {
            base = value
            baseElapsedRealtime = SystemClock.elapsedRealtime()
        }

    @get:JvmName("isSetBaseTimeValue")
    val isSetBaseTime: Boolean
        get() = baseTime != null

    @get:JvmName("hiveTimeValue")
    val hiveTime: Date
        get() = getHiveTimeTimestamp()

    @JvmStatic
    fun setBaseTime(time: Timestamp?) {
        baseTime = time
    }

    @JvmStatic
    fun isSetBaseTime(): Boolean = isSetBaseTime

    @JvmStatic
    fun getHiveTime(): Date = hiveTime

    @JvmStatic
    @Synchronized
    fun getHiveTimeTimestamp(): Timestamp =
        base?.let { Timestamp(it.time + SystemClock.elapsedRealtime() - baseElapsedRealtime) }
            ?: Timestamp(System.currentTimeMillis())
}
