package com.galvivo.logger

import com.galvivo.Logger
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.core.Logger as CoreLogger

/**
 * Service log of the SDK. Each level writes to Logcat (through com.galvivo.core.Logger, under the
 * service filter) and to the remote logger; the L variants write only locally, the R variants
 * only remotely.
 */
object LoggerImpl {
    private const val DEFAULT_TAG = "HIVE"
    private const val TRACE = "Trace"

    enum class HiveLogOutputTargetType { Local, Remote, Both }

    var logFilter: Logger.LogFilter
        get() = Logger.LogFilter.fromCoreLogFilter(CoreLogger.logFilter)
        set(value) {
            CoreLogger.logFilter = value.toCoreLogFilter()
        }

    /**
     * @param isSDKLog false for logs the game writes through the public com.galvivo.Logger.
     */
    fun logBase(type: Logger.LogType, tag: String?, message: String, target: HiveLogOutputTargetType, isSDKLog: Boolean) {
        if (target != HiveLogOutputTargetType.Remote) {
            CoreLogger.log(CoreLogger.LogType.valueOf(type.name), CoreLogger.logFilter.serviceLog, tag ?: DEFAULT_TAG, message)
        }
        if (target != HiveLogOutputTargetType.Local && type != Logger.LogType.None) {
            RemoteLoggerV2.log(type.name, tag ?: DEFAULT_TAG, message, isSDKLog)
        }
    }

    /**
     * A named level such as "Trace" (API call logs): written locally at Info level and sent
     * remotely under that name.
     */
    fun logBase(type: String, tag: String?, message: String, target: HiveLogOutputTargetType, isSDKLog: Boolean) {
        val level = Logger.LogType.values().firstOrNull { it.name == type }
        if (level != null) return logBase(level, tag, message, target, isSDKLog)
        if (target != HiveLogOutputTargetType.Remote) {
            CoreLogger.log(CoreLogger.LogType.Info, CoreLogger.logFilter.serviceLog, tag ?: DEFAULT_TAG, "[$type] $message")
        }
        if (target != HiveLogOutputTargetType.Local) {
            RemoteLoggerV2.log(type, tag ?: DEFAULT_TAG, message, isSDKLog)
        }
    }

    private fun log(type: Logger.LogType, tag: String?, message: String, target: HiveLogOutputTargetType) =
        logBase(type, tag, message, target, true)

    fun v(message: String) = v(null, message)
    fun v(tag: String?, message: String) = log(Logger.LogType.Verbose, tag, message, HiveLogOutputTargetType.Both)

    fun d(message: String) = d(null, message)
    fun d(tag: String?, message: String) = log(Logger.LogType.Debug, tag, message, HiveLogOutputTargetType.Both)
    fun dL(message: String) = dL(null, message)
    fun dL(tag: String?, message: String) = log(Logger.LogType.Debug, tag, message, HiveLogOutputTargetType.Local)
    fun dR(message: String) = dR(null, message)
    fun dR(tag: String?, message: String) = log(Logger.LogType.Debug, tag, message, HiveLogOutputTargetType.Remote)

    fun i(message: String) = i(null, message)
    fun i(tag: String?, message: String) = log(Logger.LogType.Info, tag, message, HiveLogOutputTargetType.Both)
    fun iL(message: String) = iL(null, message)
    fun iL(tag: String?, message: String) = log(Logger.LogType.Info, tag, message, HiveLogOutputTargetType.Local)
    fun iR(message: String) = iR(null, message)
    fun iR(tag: String?, message: String) = log(Logger.LogType.Info, tag, message, HiveLogOutputTargetType.Remote)

    fun w(message: String) = w(null, message)
    fun w(tag: String?, message: String) = log(Logger.LogType.Warning, tag, message, HiveLogOutputTargetType.Both)
    fun wL(message: String) = wL(null, message)
    fun wL(tag: String?, message: String) = log(Logger.LogType.Warning, tag, message, HiveLogOutputTargetType.Local)
    fun wR(message: String) = wR(null, message)
    fun wR(tag: String?, message: String) = log(Logger.LogType.Warning, tag, message, HiveLogOutputTargetType.Remote)

    fun e(message: String) = e(null, message)
    fun e(tag: String?, message: String) = log(Logger.LogType.Error, tag, message, HiveLogOutputTargetType.Both)
    fun eL(message: String) = eL(null, message)
    fun eL(tag: String?, message: String) = log(Logger.LogType.Error, tag, message, HiveLogOutputTargetType.Local)
    fun eR(message: String) = eR(null, message)
    fun eR(tag: String?, message: String) = log(Logger.LogType.Error, tag, message, HiveLogOutputTargetType.Remote)

    /**
     * Logs the call of a public API; the API is the method that called the caller of this one.
     */
    fun apiCalledLog(tag: String?, message: String) =
        logBase(TRACE, tag, "[${getCallMethodName(2)}] called: $message", HiveLogOutputTargetType.Both, true)

    fun apiReturnLog(tag: String?, message: String) =
        logBase(TRACE, tag, "[${getCallMethodName(2)}] return: $message", HiveLogOutputTargetType.Both, true)

    fun apiCallbackLog(tag: String?, apiName: String, message: String) =
        logBase(TRACE, tag, "[$apiName] callback: $message", HiveLogOutputTargetType.Both, true)

    /**
     * A problem the SDK itself reports (such as an invalid hash key): always written as a warning,
     * locally and remotely.
     */
    fun setHiveWarningLog(message: String) = w(DEFAULT_TAG, message)

    fun setHiveErrorLog(message: String) = e(DEFAULT_TAG, message)

    /**
     * "Class.method" of a frame of the current stack: 1 is the method that calls this one, 2 that
     * method's caller, and so on. "unknown" when the stack is shallower.
     */
    fun getCallMethodName(depth: Int): String {
        val frame = Throwable().stackTrace.getOrNull(depth) ?: return "unknown"
        return "${frame.className.substringAfterLast('.')}.${frame.methodName}"
    }
}
