/*
 * Wraps one ProtocolRequest subclass instance: callers fill its headers and JSON params through
 * chained setters, then send it. Sending runs innerRequest, then mirrorUrl, then retryNetwork,
 * then Network.sync. mirrorUrl stops early when the platform reports no network, and it can switch
 * to a mirror URL from UrlManager either before the first attempt or after a failed one. When
 * retryNetwork is true, the original request races a delayed second request on two handler
 * threads. Each send fills and then mutates the same wrapped object.
 */
package com.galvivo.protocol

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.widget.Toast
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Network
import com.galvivo.core.Platform
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result

/**
 * createT runs once, at construction, and the resulting request object lives as long as this
 * Protocol.
 */
class Protocol<T : ProtocolRequest>(createT: () -> T) {
    /**
     * Configuration.retryNetwork is read once, at construction, so later changes to Configuration
     * do not reach an existing Protocol.
     */
    var retryNetwork: Boolean = Configuration.retryNetwork
    private val protocolRequest: T = createT()

    companion object {
        // Lets callers write Protocol<MyRequest>(). T needs a no-argument constructor that
        // reflection can reach, otherwise getDeclaredConstructor or newInstance throws.
        inline operator fun <reified T : ProtocolRequest> invoke(): Protocol<T> {
            return Protocol(createT = {
                T::class.java.getDeclaredConstructor().newInstance()
            })
        }
    }

    private fun mirrorUrl(coreRequest: Request): Response {
        // Returns NotConnected without touching the network.
        if (Platform.readNetworkType() == "notConnected") {
            val response = Response(request = coreRequest, result = Result(Result.Code.NotConnected, "Network not connected."))
            Logger.protocolLog("[HiveProtocol] Network not connected. $response", Logger.LogType.Warning)
            return response
        }

        var mirrorRequest: Request? = null
        // With direct mirroring on, the mirror is used from the first attempt: it is the only
        // request when retry is off, or B's request when retry is on.
        if (Configuration.isMirrorUrlDirect) {
            val mirrorUrl = UrlManager.getMirrorUrl(coreRequest.url)
            if (mirrorUrl != null) {
                mirrorRequest = coreRequest.copyMirrorInstance(mirrorUrl)
            }
        }

        val response = retryNetwork(coreRequest, mirrorRequest)
        // The fallback runs only when the first attempt failed and no mirror was used yet. If
        // UrlManager has no mirror, the failed response is returned as is.
        if (!response.isSuccess && mirrorRequest == null) {
            val mirrorUrl = UrlManager.getMirrorUrl(coreRequest.url)
            if (mirrorUrl == null) {
                return response
            }
            mirrorRequest = coreRequest.copyMirrorInstance(mirrorUrl)
            Logger.protocolLog("\n[HiveProtocol] Mirror Url: $mirrorUrl", Logger.LogType.Warning)
            if (Logger.logEnable) {
                // This may run on a background thread, so the toast is posted to the main looper.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(HiveCoreInitializer.initContext, "[HIVEProtocol] Mirror Url: $mirrorUrl", Toast.LENGTH_LONG).show()
                }
            }
            // Second round: A resends the original URL and B sends the mirror.
            return retryNetwork(coreRequest, mirrorRequest)
        }
        return response
    }

    /**
     * Without retry this is one blocking call. With retry, A sends at once and B sends 5000 ms
     * later unless A succeeded first. The caller blocks until both threads finish.
     */
    private fun retryNetwork(coreRequest: Request, mirrorRequest: Request? = null): Response {
        // Used only to name the threads and tag the log lines.
        val hash = hashCode()
        if (!retryNetwork) {
            val dialNumRequest = mirrorRequest ?: coreRequest
            return Network.sync(dialNumRequest)
        }

        // Daemon threads, so they do not keep the process alive.
        val requestThreadA = RetryHandlerThread("httpRetryThread_$hash-A").apply {
            isDaemon = true
        }

        val requestThreadB = RetryHandlerThread("httpRetryThread_$hash-B").apply {
            isDaemon = true
        }

        var coroutineException: Throwable? = null
        try {
            requestThreadA.start()
            requestThreadB.start()

            // getThreadHandler must come after start(), because the looper only exists once the
            // thread is running.
            val handlerA = requestThreadA.getThreadHandler()
            val handlerB = requestThreadB.getThreadHandler()

            // Suppose A succeeds at 2 s. It quits B, which drops B's still-pending delayed post,
            // so B never sends. Now suppose A fails at 2 s instead. Then B still sends at 5 s.
            if (!handlerA.post {
                    val response = Network.sync(coreRequest)
                    if (response.isSuccess) requestThreadB.quit()
                    requestThreadA.response = response
                    requestThreadA.quit()
                }) Logger.protocolLog("[HiveProtocol] retryNetwork $hash-A handler post failed.", Logger.LogType.Warning)

            // If A is still in flight at 5 s, B sends too. Quitting A's looper does not cut A's
            // running call short, so the join below still waits for it.
            if (!handlerB.postDelayed({
                    requestThreadB.response = Network.sync(mirrorRequest ?: coreRequest)
                    requestThreadA.quit()
                    requestThreadB.quit()
                }, 5000L)) Logger.protocolLog("[HiveProtocol] retryNetwork $hash-B handler postDelayed failed.", Logger.LogType.Warning)

            try {
                // Waits the longer of A's call and 5 s plus B's call, unless B was quit early.
                // Interruptions of the join are swallowed.
                requestThreadA.join()
            } catch (_: Throwable) {
            }
            try {
                requestThreadB.join()
            } catch (_: Throwable) {
            }
        } catch (throwable: Throwable) {
            coroutineException = throwable
        }
        coroutineException?.let {
            Logger.protocolLog("[HiveProtocol] retryNetwork $hash Exception: $it", Logger.LogType.Warning)
        }

        try {
            requestThreadA.interrupt()
        } catch (_: Throwable) {
        }
        try {
            requestThreadB.interrupt()
        } catch (_: Throwable) {
        }

        // A successful response wins, B's first; otherwise B's response wins when both are set; if
        // neither thread stored one, a Failed result is returned.
        return requestThreadB.response?.takeIf { it.isSuccess } ?: requestThreadA.response?.takeIf { it.isSuccess }
            ?: requestThreadB.response ?: requestThreadA.response ?: Response(request = coreRequest, result = Result(Result.Code.Failed))
    }

    /**
     * toResponse runs on protocolRequest itself, so the returned T is the same object the setters filled.
     */
    private fun innerRequest(): T = protocolRequest.apply {
        // The full network exchange runs on whatever thread calls innerRequest.
        toResponse(coreResponse = mirrorUrl(coreRequest = toCoreRequest()))
    }

    /**
     * Each call starts a fresh thread. The callback runs on that thread, not the main thread, and
     * the thread quits right after the callback returns.
     */
    fun request(callback: (T) -> Unit) {
        val requestThread = HandlerThread("ProtocolRequestThread_${hashCode()}").apply {
            isDaemon = true
            start()
        }
        Handler(requestThread.looper).post {
            callback(innerRequest())
            requestThread.quit()
        }
    }

    /**
     * Blocks the caller for the whole exchange, including any retry wait.
     */
    fun request(): T = innerRequest()

    /**
     * The setters all return this for chaining; let discards the request's Unit result.
     */
    fun setHeader(name: String, value: String): Protocol<T> = protocolRequest.setHeader(name, value).let {
        this
    }

    fun setHeader(key: HiveKeys, value: String): Protocol<T> = protocolRequest.setHeader(key, value).let {
        this
    }

    fun setParam(name: String, value: Any?): Protocol<T> = protocolRequest.setParam(name, value).let {
        this
    }

    fun setParam(key: HiveKeys, value: Any?): Protocol<T> = protocolRequest.setParam(key, value).let {
        this
    }

    fun hasParam(name: String): Boolean = protocolRequest.hasParam(name)

    fun hasParam(key: HiveKeys): Boolean = protocolRequest.hasParam(key)

    /**
     * JSONObject.isNull is true both for a missing key and for a JSONObject.NULL value.
     */
    fun isNull(name: String): Boolean = protocolRequest.isNull(name)

    fun isNull(key: HiveKeys): Boolean = protocolRequest.isNull(key)

    /**
     * Returns the same object that the setters change and that toResponse fills.
     */
    fun getProtocol(): T = protocolRequest

    override fun toString(): String = protocolRequest.toString()

    /**
     * response is written on the thread's own looper and read by the caller only after join, which
     * makes the write visible.
     */
    private inner class RetryHandlerThread(name: String) : HandlerThread(name) {
        private var mHandler: Handler? = null

        var response: Response? = null

        // The handler is created on first call and then reused.
        override fun getThreadHandler(): Handler = mHandler ?: Handler(looper).also { mHandler = it }
    }
}
