// Stand-in for the Airbridge SDK's network client (co.ab180.airbridge.internal.network.ApiService),
// which no registry here serves. It posts the event as JSON to the tracking link and reads the
// deeplink, web URL and app name from the JSON answer; a status outside 2xx is a ResponseException.
package co.ab180.airbridge.internal.network

import co.ab180.airbridge.internal.exception.ResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URI

class ApiService {
    class Response(val deeplink: String?, val webUrl: String?, val appName: String?)

    suspend fun sendEvent(
        trackingLink: String?,
        clientIdentifier: String?,
        deviceId: String?,
        eventType: String,
        isRetry: Boolean
    ): Response = withContext(Dispatchers.IO) {
        val link = requireNotNull(trackingLink) { "tracking link is null" }
        val body = JSONObject()
            .put("eventType", eventType)
            .put("clientIdentifier", clientIdentifier ?: JSONObject.NULL)
            .put("deviceId", deviceId ?: JSONObject.NULL)
            .put("isRetry", isRetry)
            .toString()
        val connection = URI(link).toURL().openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (status !in 200..299) {
                throw ResponseException(status, text.ifBlank { connection.responseMessage })
            }
            val json = if (text.isBlank()) JSONObject() else JSONObject(text)
            Response(json.stringOrNull("deeplink"), json.stringOrNull("webUrl"), json.stringOrNull("appName"))
        } finally {
            connection.disconnect()
        }
    }

    private fun JSONObject.stringOrNull(key: String): String? = if (isNull(key)) null else optString(key)
}
