/*
 * Stand-in for the data-store service (protocol.datastore): keeps each player's keys and values per
 * app, as insert sends them, and reads them back for the player (one key or all) and across
 * players (one key). Calls must name the data-store key handed out as the metadata's
 * data_store_key, a player and its token.
 */
package stubs.server

import com.galvivo.protocol.UrlManager
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

internal object DataStoreRoutes {
    /** The value the metadata gives as data_store_key (with data_store "1"). */
    val storeKey: String = UUID.randomUUID().toString()

    /** "app_id/player_id" to that player's keys and values. */
    private val data = ConcurrentHashMap<String, ConcurrentHashMap<String, String>>()

    fun routes(): Map<String, (JSONObject) -> JSONObject> = mapOf(
        UrlManager.DataStore.insert to { body ->
            call(body) { values ->
                val entries = body.optJSONObject("data")
                if (entries == null || entries.length() == 0) fail(1, "data is missing")
                else {
                    entries.keys().forEach { values[it] = entries.text(it) }
                    ok(JSONObject())
                }
            }
        },
        UrlManager.DataStore.get to { body ->
            call(body) { values ->
                val key = body.text("data_key")
                values[key]?.let { ok(JSONObject().put(key, it)) } ?: fail(11, "no value under the key: $key")
            }
        },
        UrlManager.DataStore.getUserKey to { body ->
            call(body) { values -> ok(JSONObject(values as Map<*, *>)) }
        },
        UrlManager.DataStore.getDataKey to { body ->
            call(body) { _ ->
                val key = body.text("data_key")
                val prefix = body.text("app_id") + "/"
                val users = JSONObject()
                data.forEach { (player, values) ->
                    values[key]?.let { if (player.startsWith(prefix)) users.put(player.removePrefix(prefix), it) }
                }
                if (users.length() == 0) fail(11, "no value under the key: $key") else ok(users)
            }
        },
    )

    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)

    private fun call(body: JSONObject, work: (MutableMap<String, String>) -> JSONObject): JSONObject = when {
        body.text("public_key") != storeKey -> fail(1, "unknown data-store key")
        body.text("app_id").isBlank() -> fail(1, "app_id is missing")
        body.text("player_id").isBlank() || body.text("token").isBlank() -> fail(1, "player_id and token are required")
        else -> work(data.computeIfAbsent(body.text("app_id") + "/" + body.text("player_id")) { ConcurrentHashMap() })
    }

    private fun ok(values: JSONObject): JSONObject =
        JSONObject().put("result", "success").put("msg_code", 0).put("msg", "success").put("data", values)

    private fun fail(code: Int, message: String): JSONObject =
        JSONObject().put("result", "fail").put("msg_code", code).put("msg", message)
}
