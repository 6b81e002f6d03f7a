/*
 * Stand-in for the push service (protocol.pushv4): hands out each app's Firebase settings and
 * sender id (made on first sight), keeps each player's device token and push agreement as the
 * token registration sends them and gives the agreement back, and records every opened push.
 */
package stubs.server

import com.galvivo.protocol.UrlManager
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

internal object PushRoutes {
    private val nextSenderId = AtomicLong(100000000000)
    private val senderIds = ConcurrentHashMap<String, String>()
    private val apiKeys = ConcurrentHashMap<String, String>()

    /** "appid/player" to the last registration: market, token, senderId, notice and night (1 or 0). */
    val registrations = ConcurrentHashMap<String, JSONObject>()

    /** Every opened push, as its "open" entries were reported. */
    val opens = CopyOnWriteArrayList<JSONObject>()

    fun routes(): Map<String, (JSONObject) -> JSONObject> = mapOf(
        UrlManager.PushV4.fcmInfo to { body ->
            push(body.text("appid")) { appId ->
                val senderId = senderIdOf(appId)
                JSONObject().put("fcm_info", JSONObject()
                    .put("api_key", apiKeys.computeIfAbsent(appId) { UUID.randomUUID().toString().replace("-", "") })
                    .put("project_id", "stub-" + appId.lowercase().replace(Regex("[^a-z0-9]"), "-"))
                    .put("application_id", "1:$senderId:android:${appId.hashCode().toUInt().toString(16)}")
                    .put("sender_id", senderId))
            }
        },
        UrlManager.PushV4.senderId to { body ->
            push(body.text("appid")) { appId -> JSONObject().put("sender_ids", JSONArray().put(senderIdOf(appId))) }
        },
        UrlManager.PushV4.tokens to { body ->
            val player = playerOf(body)
            when {
                body.text("token").isBlank() -> fail(100, "token is missing")
                player.isBlank() -> fail(100, "identifier is missing")
                else -> push(appIdOf(body)) { appId ->
                    val agreement = body.optJSONObject("agreement") ?: JSONObject()
                    registrations["$appId/$player"] = JSONObject()
                        .put("market", body.text("market"))
                        .put("token", body.text("token"))
                        .put("senderId", body.text("senderId"))
                        .put("notice", agreement.optInt("notice"))
                        .put("night", agreement.optInt("night"))
                    JSONObject()
                }
            }
        },
        UrlManager.PushV4.agreementInfo to { body ->
            val player = playerOf(body)
            if (player.isBlank()) fail(100, "identifier is missing")
            else push(appIdOf(body)) { appId ->
                // Without a registration of the player the answer carries no agreement.
                val answer = JSONObject()
                registrations["$appId/$player"]?.let {
                    answer.put("agreement", JSONObject().put("notice", it.getInt("notice")).put("night", it.getInt("night")))
                }
                answer
            }
        },
        UrlManager.PushV4.opens to { body ->
            if (body.length() == 0) fail(100, "open is missing")
            else {
                opens.add(body)
                ok(JSONObject())
            }
        },
    )

    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)

    private fun appIdOf(body: JSONObject): String = body.optJSONObject("app")?.text("appid").orEmpty()

    // The player a registration belongs to: its player id (or v1 vid), else its uid, else its did.
    private fun playerOf(body: JSONObject): String = body.optJSONObject("identifier")?.let { identifier ->
        listOf("playerId", "vid", "uid", "did").map { identifier.text(it) }.firstOrNull { it.isNotBlank() }
    }.orEmpty()

    private fun senderIdOf(appId: String): String = senderIds.computeIfAbsent(appId) { nextSenderId.incrementAndGet().toString() }

    private fun push(appId: String, data: (String) -> JSONObject): JSONObject =
        if (appId.isBlank()) fail(100, "appid is missing") else ok(data(appId))

    private fun ok(answer: JSONObject): JSONObject = answer.put("result_code", 0).put("result_msg", "success")

    private fun fail(code: Int, message: String): JSONObject = JSONObject().put("result_code", code).put("result_msg", message)
}
