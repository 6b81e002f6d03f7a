/*
 * A public logging facade that forwards to LoggerImpl. Each level method maps to a LogType and
 * logs to both output targets with a false final flag. apiCalledLog passes the string "Trace"
 * instead of a LogType. The level filter is stored only in LoggerImpl, and LogFilter converts to
 * and from the core logger's filter by enum constant name.
 */
package com.galvivo

import com.galvivo.logger.LoggerImpl

/**
 * # Logger
 *
 * - 로깅과 관련한 기능을 담당.
 */
object Logger {
    // region Functions
    /**
     * 로그 출력 레벨 필터 설정.
     */
    @JvmStatic
    var logFilter: LogFilter
        set(value) {
            // No backing field: the setter writes straight into LoggerImpl, and the getter reads
            // it back from there.
            LoggerImpl.logFilter = value
        }
        get() = LoggerImpl.logFilter

    /**
     * Reads the core logger's enable flag, which is separate from the level filter.
     */
    @JvmStatic
    fun isActivateLogging() = com.galvivo.core.Logger.logEnable

    @JvmStatic
    fun apiCalledLog(message: String) {
        // Delegates to the two-argument form with a null tag.
        apiCalledLog(null, message)
    }

    @JvmStatic
    @JvmOverloads
    fun v(tag: String? = null, message: String) {
        log(LogType.Verbose, tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun d(tag: String? = null, message: String) {
        log(LogType.Debug, tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun i(tag: String? = null, message: String) {
        log(LogType.Info, tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String? = null, message: String) {
        log(LogType.Warning, tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String? = null, message: String) {
        log(LogType.Error, tag, message)
    }
    // endregion

    // region Other
    enum class LogType {
        Verbose,     /* 모든 정보가 출력됨*/
        Debug,       /* Debug 정보보터 출력됨 */
        Info,        /* Info 정보부터 출력됨 */
        Warning,     /* Warning 정보부터 출력됨 */
        Error,       /* Error 정보부터 출력됨 */
        None     /* 로그를 출력하지 않음 */
    }

    /**
     * 코어 로그와 서비스 로그의 출력 레벨을 지정하는 필터.
     */
    class LogFilter {
        var coreLog: LogType = LogType.Verbose
        var serviceLog: LogType = LogType.Verbose

        internal fun toCoreLogFilter(): com.galvivo.core.Logger.LogFilter {
            return com.galvivo.core.Logger.LogFilter().apply {
                // Mapping is by constant name, so both enums must keep identical names; valueOf
                // throws IllegalArgumentException for a name missing in the target (Warning maps
                // only to a core constant also named Warning).
                coreLog = com.galvivo.core.Logger.LogType.valueOf(this@LogFilter.coreLog.name)
                serviceLog = com.galvivo.core.Logger.LogType.valueOf(this@LogFilter.serviceLog.name)
            }
        }

        companion object {
            /**
             * Reverse of toCoreLogFilter, with the same name-matching requirement.
             */
            internal fun fromCoreLogFilter(coreLogFilter: com.galvivo.core.Logger.LogFilter): LogFilter {
                return LogFilter().apply {
                    coreLog = LogType.valueOf(coreLogFilter.coreLog.name)
                    serviceLog = LogType.valueOf(coreLogFilter.serviceLog.name)
                }
            }
        }
    }
    // endregion

    // region Private Functions
    private fun log(type: LogType = LogType.Verbose, tag: String?, message: String) {
        // The Verbose default is never reached from the level methods, since each passes its own
        // type.
        LoggerImpl.logBase(type, tag, message, LoggerImpl.HiveLogOutputTargetType.Both, false)
    }

    @JvmStatic
    fun apiCalledLog(tag: String?, message: String) {
        LoggerImpl.logBase("Trace", tag, message, LoggerImpl.HiveLogOutputTargetType.Both, false)
    }
    // end region
}
