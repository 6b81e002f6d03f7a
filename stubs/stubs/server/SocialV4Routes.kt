/*
 * Stand-in for the community web page SocialV4's HIVE provider opens (UrlManager.CommunityWeb.view).
 * The page is posted the game's and the player's data; it answers the player it was opened for,
 * in the game's language, with how often that player has opened it, and refuses a post without
 * an app or a signed-in player.
 */
package stubs.server

import com.galvivo.protocol.UrlManager
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

internal object SocialV4Routes {
    /** "appid/player_id" to the number of times the player opened the community page. */
    val visits = ConcurrentHashMap<String, Int>()

    fun routes(): Map<String, (JSONObject) -> JSONObject> = mapOf(
        UrlManager.CommunityWeb.view to { body ->
            val appId = body.text("appid")
            val playerId = body.text("player_id")
            when {
                appId.isBlank() -> JSONObject().put("result_code", 100).put("result_msg", "appid is missing")
                playerId.isBlank() || body.text("player_token").isBlank() ->
                    JSONObject().put("result_code", 101).put("result_msg", "sign-in is needed")
                else -> {
                    val count = visits.merge("$appId/$playerId", 1, Int::plus)
                    JSONObject().put("result_code", 0).put("result_msg", "success")
                        .put("appid", appId)
                        .put("player_id", playerId)
                        .put("language", body.text("game_language"))
                        .put("visits", count)
                }
            }
        }
    )

    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)
}
