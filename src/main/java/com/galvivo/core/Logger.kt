package com.galvivo.core

import android.util.Log

/**
 * Writes the SDK's logs to Logcat. Core and protocol logs are checked against [LogFilter.coreLog];
 * the service logs of [com.galvivo.logger.LoggerImpl] against [LogFilter.serviceLog].
 */
object Logger {
    private const val TAG = "HIVE"
    private const val CORE_TAG = "HIVE_CORE"
    private const val PROTOCOL_TAG = "HIVE_PROTOCOL"

    // Logcat cuts a single entry at about 4 KB, so longer messages are written in pieces.
    private const val MAX_LINE_LENGTH = 3000

    /**
     * Ordered from most to least verbose, with the same names as com.galvivo.Logger.LogType.
     */
    enum class LogType(val priority: Int) {
        Verbose(Log.VERBOSE),
        Debug(Log.DEBUG),
        Info(Log.INFO),
        Warning(Log.WARN),
        Error(Log.ERROR),
        None(Log.ASSERT)
    }

    class LogFilter {
        var coreLog: LogType = LogType.Verbose
        var serviceLog: LogType = LogType.Verbose
    }

    var logFilter = LogFilter()

    /**
     * Master switch of Logcat output (the "useLog" setting).
     */
    @get:JvmName("isLogEnable")
    var logEnable: Boolean = true

    fun getLogEnable() = logEnable

    /**
     * Whether remote logging is on; kept here for RemoteLoggerV2.
     */
    var remoteLogEnable: Boolean = false

    val coreLogEnable: Boolean
        get() = logEnable && logFilter.coreLog != LogType.None

    fun coreLog(message: String, type: LogType) = log(type, logFilter.coreLog, CORE_TAG, message)

    fun protocolLog(message: String, type: LogType) = log(type, logFilter.coreLog, PROTOCOL_TAG, message)

    fun v(message: String) = v(null, message)
    fun v(tag: String?, message: String) = log(LogType.Verbose, logFilter.coreLog, tag, message)

    fun d(message: String) = d(null, message)
    fun d(tag: String?, message: String) = log(LogType.Debug, logFilter.coreLog, tag, message)

    fun i(message: String) = i(null, message)
    fun i(tag: String?, message: String) = log(LogType.Info, logFilter.coreLog, tag, message)

    fun w(message: String) = w(null, message)
    fun w(tag: String?, message: String) = log(LogType.Warning, logFilter.coreLog, tag, message)

    fun e(message: String) = e(null, message)
    fun e(tag: String?, message: String) = log(LogType.Error, logFilter.coreLog, tag, message)

    /**
     * Writes message when logging is on and type is at or above the filter level; None is never
     * written.
     */
    fun log(type: LogType, filter: LogType, tag: String?, message: String) {
        if (!logEnable || type == LogType.None || type < filter) return
        val logTag = if (tag.isNullOrBlank()) TAG else tag
        try {
            var start = 0
            do {
                val end = minOf(message.length, start + MAX_LINE_LENGTH)
                Log.println(type.priority, logTag, message.substring(start, end))
                start = end
            } while (start < message.length)
        } catch (e: Exception) {
            fallbackPrint(logTag, message)
        } catch (e: LinkageError) {
            fallbackPrint(logTag, message)
        }
    }

    // Outside Android (plain JVM unit tests) android.util.Log cannot write.
    private fun fallbackPrint(tag: String, message: String) {
        println("$tag: $message")
    }
}
