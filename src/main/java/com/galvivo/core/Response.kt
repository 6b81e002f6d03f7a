package com.galvivo.core

/**
 * What Network.sync got back for a request. isSuccess is the network outcome here; protocol
 * responses override it with the server's own verdict.
 */
open class Response(val request: Request, result: Result) {
    var result: Result = result
        internal set
    var httpStatusCode: Int = -1
        internal set
    var header: Map<String, String> = emptyMap()
        internal set
    var content: ByteArray? = null
        internal set
    var logContent: String? = null

    // Milliseconds: until connected, from connected until the status line, and the whole call.
    var connectLatency: Long = 0L
        internal set
    var transportLatency: Long = 0L
        internal set
    var responseLatency: Long = 0L
        internal set
    var networkType: String = ""
        internal set
    var sessionGuid: String = ""
        internal set
    var sessionIndex: Int = 0
        internal set

    constructor(coreResponse: Response) : this(coreResponse.request, coreResponse.result) {
        httpStatusCode = coreResponse.httpStatusCode
        header = coreResponse.header
        content = coreResponse.content
        logContent = coreResponse.logContent
        connectLatency = coreResponse.connectLatency
        transportLatency = coreResponse.transportLatency
        responseLatency = coreResponse.responseLatency
        networkType = coreResponse.networkType
        sessionGuid = coreResponse.sessionGuid
        sessionIndex = coreResponse.sessionIndex
    }

    open val isSuccess: Boolean
        get() = result.isSuccess

    /** The same answer as the property, for the callers that ask it as a call. */
    @JvmName("isSuccessCall")
    fun isSuccess() = isSuccess

    val isFailure: Boolean
        get() = !isSuccess

    override fun toString(): String =
        "Response(url=${request.url}, result=$result, httpStatusCode=$httpStatusCode, " +
            "latency=${responseLatency}ms, content=${logContent ?: content?.let { String(it, Charsets.UTF_8) }})"
}
