/*
 * Stand-in for the platform server's AuthV4 and profile services: the players of the app, their
 * sessions and the provider (IdP) accounts bound to them. Answers are worked out from the request
 * and from what is kept here: a guest sign-in makes the device's (did's) guest player once and
 * signs it in again later, until it signs out or is deleted; every sign-in issues a player token,
 * sent back in the Authorization header, which the calls of a signed-in player must carry. An IdP
 * account is bound to one player: signing in with an unbound one makes a new player, connecting
 * one bound to another player is a conflict. Custom auth keys are issued here for the game's
 * server; provider auth codes (the provider's own) and the blacklist are kept here and filled by a test.
 * A player with refunded purchases still to repay (IapV4Routes.refunds) signs in marked as refunded.
 */
package stubs.server

import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.protocol.UrlManager
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

internal object AuthV4Routes {
    private class Player(val id: Long) {
        val tokens = mutableSetOf<String>()

        /** idp_id to the idp_user_id bound to this player. */
        val idps = mutableMapOf<String, String>()
        var profileName = ""
        var profileImg = ""

        /** The devices the player signed in on: seq, device_key, did, os, device_model, device_name. */
        val devices = mutableListOf<JSONObject>()
    }

    private val nextDeviceSeq = AtomicLong(0)

    private val nextPlayerId = AtomicLong(10000000)
    private val players = mutableMapOf<Long, Player>()
    private val guestByDid = mutableMapOf<String, Long>()

    /** "idp_id/idp_user_id" to the player that account is bound to. */
    private val playerByIdp = mutableMapOf<String, Long>()

    /** Auth codes a provider issued: code to the provider user id it was issued for. */
    val idpCodes = ConcurrentHashMap<String, String>()

    /** Custom auth keys issued for the game's server: key to its provider (idp_id) and user id. */
    private val customAuthKeys = ConcurrentHashMap<String, Pair<String, String>>()

    /** Issues a custom auth key for the game's own user of its provider (idp_id), as asked by the game's server. */
    fun issueCustomAuthKey(idpId: String, user: String): String =
        UUID.randomUUID().toString().also { customAuthKeys[it] = idpId to user }

    /** Players with a gamer id: signing in to one of them goes through the gamer-id page. */
    val gamerIdPlayers: MutableSet<Long> = ConcurrentHashMap.newKeySet()

    /** Blacklisted dids and player ids, each with its notice (title, message, button, action, url...). */
    val blacklist = ConcurrentHashMap<String, JSONObject>()

    fun routes(): Map<String, (JSONObject) -> JSONObject> = mapOf(
        UrlManager.AuthV4.signIn to route { body ->
            val did = body.text("did").ifBlank { return@route answer(100, "did is missing") }
            blacklist[did]?.let { return@route refused(it) }
            val player = guestByDid[did]?.let { players[it] } ?: newPlayer().also { guestByDid[did] = it.id }
            signedIn(body, player, JSONObject())
        },
        UrlManager.AuthV4.signInPlayer to route { body ->
            val player = session(body) ?: return@route invalidSession()
            blacklisted(body, player)?.let { return@route refused(it) }
            refunded(player, answer(0, "success").put("data", providers(player)).put("policy", policy()))
        },
        UrlManager.AuthV4.signInIdp to route { body ->
            val user = idpUser(body) ?: return@route answer(100, "idp_user_id is missing")
            idpSignIn(body, body.text("idp_id"), user, JSONObject())
        },
        UrlManager.AuthV4.authIdp to route { body ->
            val user = idpCodes[body.text("idp_code")] ?: return@route answer(100, "invalid idp_code")
            idpSignIn(body, body.text("idp_id"), user, JSONObject())
        },
        UrlManager.AuthV4.authIdpToken to route { body ->
            val user = idpCodes[body.text("idp_code")] ?: return@route answer(100, "invalid idp_code")
            answer(0, "success").put("data", JSONObject().put("idp_user_id", user).put("idp_token", UUID.randomUUID().toString()))
        },
        // The player of the custom auth key's user may have a gamer id; a provider's type alone names no player.
        UrlManager.AuthV4.isGamerId() to route { body ->
            val player = customAuthKeys[body.text("custom_auth_key")]?.let { (idpId, user) -> playerByIdp["$idpId/$user"] }
            if (player == null || player !in gamerIdPlayers) return@route answer(1, "no gamer id")
            answer(0, "success").put("data", JSONObject().put("signature", UUID.randomUUID().toString())
                .put("url", ConfigurationImpl.serverUrl + "/authv4/gamerid"))
        },
        UrlManager.AuthV4.customAuthSignInIdp to route { body ->
            val key = body.text("custom_auth_key")
            val (idpId, user) = customAuthKeys[key] ?: return@route answer(100, "invalid custom_auth_key")
            idpSignIn(body, idpId, user, JSONObject().put("custom_auth_key", key))
        },
        UrlManager.AuthV4.connect to route { body ->
            val player = session(body) ?: return@route invalidSession()
            val user = idpUser(body) ?: return@route answer(100, "idp_user_id is missing")
            connect(player, body.text("idp_id"), user, JSONObject())
        },
        UrlManager.AuthV4.customAuthConnect to route { body ->
            val player = session(body) ?: return@route invalidSession()
            val key = body.text("custom_auth_key")
            val (idpId, user) = customAuthKeys[key] ?: return@route answer(100, "invalid custom_auth_key")
            connect(player, idpId, user, JSONObject().put("custom_auth_key", key))
        },
        UrlManager.AuthV4.disconnect to route { body ->
            val player = session(body) ?: return@route invalidSession()
            val idpId = body.text("idp_id")
            val user = player.idps[idpId]
            if (user == null || body.text("idp_user_id").let { it.isNotBlank() && it != user }) {
                return@route answer(7, "already disconnected")
            }
            player.idps.remove(idpId)
            playerByIdp.remove("$idpId/$user")
            answer(0, "success")
        },
        // A conflict settled for the session's player: the account moves to it from the other player ("player").
        UrlManager.AuthV4.selectIdp to route { body ->
            val player = session(body) ?: return@route invalidSession()
            val idpId = body.text("idp_id")
            val user = body.text("idp_user_id")
            val owner = body.text("player").toLongOrNull()?.let { players[it] }
            if (owner == null || owner.idps[idpId] != user) return@route answer(100, "the account is not bound to that player")
            owner.idps.remove(idpId)
            bind(player, idpId, user)
            answer(0, "success").put("data", JSONObject().put("player_id", player.id))
        },
        // Ends the session; the device's guest player is let go, so a later guest sign-in makes a new one.
        UrlManager.AuthV4.signOut to route { body ->
            val player = session(body) ?: return@route invalidSession()
            player.tokens.remove(token())
            guestByDid.remove(body.text("did"), player.id)
            answer(0, "success")
        },
        UrlManager.AuthV4.playerDelete to route { body ->
            val player = session(body) ?: return@route invalidSession()
            players.remove(player.id)
            player.idps.forEach { (idpId, user) -> playerByIdp.remove("$idpId/$user") }
            guestByDid.values.removeAll { it == player.id }
            answer(0, "success")
        },
        UrlManager.AuthV4.blacklist to route { body ->
            val notice = blacklisted(body, body.text("player_id").toLongOrNull()?.let { players[it] })
            answer(0, "success").put("data", JSONObject().apply { notice?.let { put("blacklist", it) } })
        },
        // Only a signed-in player gets a TalkPlus login token, a new one each time.
        UrlManager.AuthV4.talkplusGetToken to route { body ->
            session(body) ?: return@route invalidSession()
            answer(0, "success").put("data", JSONObject().put("talkplus_token", UUID.randomUUID().toString()))
        },
        UrlManager.AuthV4.deviceGet to route { body ->
            val player = session(body) ?: return@route invalidSession()
            answer(0, "success").put("data", JSONObject().put("player_id", player.id).put("device", JSONArray(player.devices)))
        },
        UrlManager.AuthV4.deviceAdd to route { body ->
            val player = session(body) ?: return@route invalidSession()
            val device = JSONObject().put("seq", nextDeviceSeq.incrementAndGet().toString()).put("device_key", UUID.randomUUID().toString())
            listOf("did", "os", "device_model", "device_name").forEach { device.put(it, body.text(it)) }
            player.devices.add(device)
            answer(0, "success").put("data", JSONObject().put("seq", device.getString("seq")).put("device_key", device.getString("device_key")))
        },
        UrlManager.AuthV4.deviceDelete to route { body ->
            val player = session(body) ?: return@route invalidSession()
            if (!player.devices.removeAll { it.getString("seq") == body.text("seq") }) return@route answer(100, "no such device")
            answer(0, "success")
        },
        UrlManager.ProfileApi.getPlayer to route { body ->
            val ids = body.optJSONArray("player_id_list") ?: JSONArray()
            val data = JSONArray()
            for (i in 0 until ids.length()) {
                players[ids.optLong(i)]?.let {
                    data.put(JSONObject().put("player_id", it.id).put("profile_name", it.profileName).put("profile_img", it.profileImg))
                }
            }
            answer(0, "success").put("data", data)
        },
        // A blank name or picture leaves the kept one as it is.
        UrlManager.ProfileApi.upload to route { body ->
            val player = session(body) ?: return@route invalidSession()
            body.text("profile_name").takeIf { it.isNotBlank() }?.let { player.profileName = it }
            body.text("profile_img").takeIf { it.isNotBlank() }?.let { player.profileImg = it }
            answer(0, "success")
        },
    )

    // Every call names its app; the calls are served one at a time, as they share the players.
    private fun route(handle: (JSONObject) -> JSONObject): (JSONObject) -> JSONObject = { body ->
        if (body.text("appid").isBlank()) answer(100, "appid is missing") else synchronized(this) { handle(body) }
    }

    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)

    private fun answer(code: Int, message: String) = JSONObject().put("result_code", code).put("result_msg", message)

    private fun invalidSession() = answer(5, "invalid session")

    private fun refused(notice: JSONObject) = answer(4, "user in blacklist").put("blacklist", notice)

    private fun policy() = JSONObject().put("age_gate_u13", StubServer.ageGateU13)

    private fun token(): String? = StubServer.requestHeaders.get()?.getFirst("Authorization")

    private fun newPlayer() = Player(nextPlayerId.incrementAndGet()).also { players[it.id] = it }

    /** The player the request names, when the request carries one of its tokens. */
    private fun session(body: JSONObject): Player? {
        val token = token() ?: return null
        return body.text("player_id").toLongOrNull()?.let { players[it] }?.takeIf { token in it.tokens }
    }

    private fun blacklisted(body: JSONObject, player: Player?): JSONObject? =
        blacklist[body.text("did")] ?: player?.let { blacklist[it.id.toString()] }

    /** The provider user the request names, or the one its auth code was issued for. */
    private fun idpUser(body: JSONObject): String? =
        body.text("idp_user_id").ifBlank { idpCodes[body.text("idp_code")] ?: "" }.ifBlank { null }

    private fun providers(player: Player) = JSONArray().apply {
        player.idps.forEach { (idpId, user) -> put(JSONObject().put("player_id", player.id).put("idp_id", idpId).put("idp_user_id", user)) }
    }

    /** Signs in the player the provider account is bound to, or a new player bound to it. */
    private fun idpSignIn(body: JSONObject, idpId: String, user: String, data: JSONObject): JSONObject {
        if (idpId.isBlank()) return answer(100, "idp_id is missing")
        blacklist[body.text("did")]?.let { return refused(it) }
        val player = playerByIdp["$idpId/$user"]?.let { players[it] } ?: newPlayer().also { bind(it, idpId, user) }
        return signedIn(body, player, data.put("idp_id", idpId).put("idp_user_id", user).put("list", providers(player)))
    }

    private fun signedIn(body: JSONObject, player: Player, data: JSONObject): JSONObject {
        blacklisted(body, player)?.let { return refused(it) }
        val token = UUID.randomUUID().toString().also { player.tokens.add(it) }
        return refunded(player, answer(0, "success").put("data", data.put("player_id", player.id)).put("policy", policy())
            .put(StubServer.RESPONSE_HEADERS, JSONObject().put("Authorization", token)))
    }

    /** A sign-in answer, marked (errno 2300) when the player has refunded purchases still to repay. */
    private fun refunded(player: Player, answer: JSONObject): JSONObject = answer.apply {
        if (IapV4Routes.refunds.any { it.text("vid") == player.id.toString() && it.optInt("state") == 0 }) put("errno", 2300)
    }

    private fun bind(player: Player, idpId: String, user: String) {
        player.idps[idpId] = user
        playerByIdp["$idpId/$user"] = player.id
    }

    /**
     * Binds the provider account to the player: a conflict (naming the other player) when it is
     * bound elsewhere, already connected when the player has an account of that provider.
     */
    private fun connect(player: Player, idpId: String, user: String, data: JSONObject): JSONObject {
        if (idpId.isBlank()) return answer(100, "idp_id is missing")
        val owner = playerByIdp["$idpId/$user"]
        data.put("idp_id", idpId).put("idp_user_id", user)
        return when {
            owner != null && owner != player.id -> answer(2, "conflict player").put("data", data.put("player_id", owner))
            idpId in player.idps -> answer(3, "already connected")
            else -> {
                bind(player, idpId, user)
                answer(0, "success").put("data", data.put("player_id", player.id))
            }
        }
    }
}
