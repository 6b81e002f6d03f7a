/*
 * Stand-in for the platform's analytics and remote-logging services: it keeps every log batch it
 * is sent (each log with the batch's common fields) so that tests can read them back, and checks
 * remote-logging tokens against the ones a test has issued.
 */
package stubs.server

import com.galvivo.protocol.UrlManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

internal object AnalyticsRoutes {
    /** Every log received, in arrival order; each carries its batch's fields under "header". */
    val logs = CopyOnWriteArrayList<JSONObject>()

    /** Remote-logging tokens that verify, each with the minutes its session has left. */
    val remoteLoggingTokens = ConcurrentHashMap<String, Int>()

    fun routes(): Map<String, (JSONObject) -> JSONObject> = mapOf(
        UrlManager.Analytics.log to ::log,
        UrlManager.Provision.verifyRemoteLogging to ::verifyRemoteLogging,
    )

    /** The logs of one category, for instance "hive_ccu" or "hive_client_remote_logging_log". */
    fun logsOf(category: String): List<JSONObject> = logs.filter { it.optString("category") == category }

    private fun result(code: Int, message: String) = JSONObject().put("result_code", code).put("result_msg", message)

    private fun log(body: JSONObject): JSONObject {
        val appId = body.optString("appId")
        val batch = body.optJSONArray("logBody")
        if (appId.isBlank()) return result(100, "appId is missing")
        if (batch == null || batch.length() == 0) return result(101, "logBody is empty")
        val header = JSONObject(body, body.keys().asSequence().filter { it != "logBody" }.toList().toTypedArray())
        val received = (0 until batch.length()).map { batch.optJSONObject(it) ?: return result(102, "log $it is not an object") }
        received.forEach { logs.add(JSONObject(it.toString()).put("header", header)) }
        return result(0, "success").put("data", JSONObject().put("count", received.size))
    }

    private fun verifyRemoteLogging(body: JSONObject): JSONObject {
        if (body.optString("appid").isBlank()) return result(100, "appid is missing")
        val minutes = remoteLoggingTokens[body.optString("token")]
        return result(0, "success").put("data", JSONObject()
            .put("verify", if (minutes != null) "Y" else "N")
            .put("remain_minutes", minutes ?: 0))
    }
}
