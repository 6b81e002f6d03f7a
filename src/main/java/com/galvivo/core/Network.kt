package com.galvivo.core

import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.TreeMap

/**
 * Sends a Request on the calling thread and returns the Response. Errors never throw: they come
 * back as a failed Result (Timeout, or Failed with the exception or the HTTP status).
 */
object Network {
    fun sync(request: Request): Response {
        val response = Response(request, Result())
        response.networkType = Platform.readNetworkType()
        NetworkSessionDelimiter.next().let { (guid, index) ->
            response.sessionGuid = guid
            response.sessionIndex = index
        }
        Logger.protocolLog("[HiveProtocol] request $request", Logger.LogType.Debug)

        val startTime = System.currentTimeMillis()
        var connection: HttpURLConnection? = null
        response.result = try {
            connection = (URL(request.url).openConnection() as HttpURLConnection).apply {
                connectTimeout = Configuration.connectTimeoutSeconds * 1000
                readTimeout = Configuration.readTimeoutSeconds * 1000
                requestMethod = "POST"
                doOutput = true
                useCaches = false
                setRequestProperty("Content-Type", "${request.contentType.value}; charset=utf-8")
                request.header.forEach { (name, value) -> setRequestProperty(name, value) }
            }
            connection.connect()
            val connectedTime = System.currentTimeMillis()
            response.connectLatency = connectedTime - startTime
            connection.outputStream.use { it.write(request.body) }

            val status = connection.responseCode
            response.transportLatency = System.currentTimeMillis() - connectedTime
            response.httpStatusCode = status
            // Header names are matched without regard to case, as HTTP defines them.
            response.header = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER).apply {
                connection.headerFields.forEach { (name, values) ->
                    if (name != null) put(name, values.joinToString(", "))
                }
            }
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            response.content = stream?.use { it.readBytes() }
            if (status in 200..299) Result() else Result(Result.Code.Failed, "HTTP status $status")
        } catch (e: SocketTimeoutException) {
            Result(Result.Code.Timeout, e.toString())
        } catch (e: Exception) {
            Result(Result.Code.Failed, e.toString())
        } finally {
            connection?.disconnect()
        }
        response.responseLatency = System.currentTimeMillis() - startTime

        Logger.protocolLog("[HiveProtocol] response $response",
            if (response.isSuccess) Logger.LogType.Debug else Logger.LogType.Warning)
        if (request.sendObserver) {
            NetworkObserver.notify(response)
        }
        return response
    }
}
