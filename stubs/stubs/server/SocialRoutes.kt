/*
 * Stand-in for the social services (protocol.socialapi, socialfriendapi, socialotherapi): keeps a
 * profile per user (made when the user first calls), friendships and friend requests, messages,
 * wall posts, save data and guest accounts. The caller is the body's uid (else its vid).
 */
package stubs.server

import com.galvivo.protocol.UrlManager
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

internal object SocialRoutes {
    private val profiles = ConcurrentHashMap<String, JSONObject>()
    private val friends = ConcurrentHashMap<String, MutableSet<String>>()
    /** Receiver to the users whose friend request waits. */
    private val requests = ConcurrentHashMap<String, MutableSet<String>>()
    private val messages = ConcurrentHashMap<String, MutableList<JSONObject>>()
    private val walls = ConcurrentHashMap<String, MutableList<JSONObject>>()
    private val saveData = ConcurrentHashMap<String, String>()
    /** Guest uid to its key; a key not yet used for a guest maps from "" + key. */
    private val guests = ConcurrentHashMap<String, String>()
    private val devices = ConcurrentHashMap<String, String>()
    private val guestCount = AtomicLong()

    fun routes(): Map<String, (JSONObject) -> JSONObject> = mapOf(
        UrlManager.SocialApi.userMe to { body -> user(body) { ok(profile(it)) } },
        UrlManager.SocialApi.userMeV2 to { body -> user(body) { ok(profile(it)) } },
        UrlManager.SocialApi.userModify to { body ->
            user(body) { me ->
                val name = body.text("comment")
                if (name.isBlank()) fail(1, "comment is missing") else ok(profile(me).put("name", name).put("comment", name))
            }
        },
        // One player's profile: the address's last segment names the uid.
        UrlManager.SocialApi.userV2 + "/" to { body ->
            user(body) {
                val uid = StubServer.requestPath.get().substringAfterLast('/')
                profiles[uid]?.let { ok(JSONObject(it.toString())) } ?: fail(6, "no such user: $uid")
            }
        },
        UrlManager.SocialApi.users to { body -> ok(JSONObject().put("user_list", userList(body))) },
        UrlManager.SocialApi.usersV2 to { body -> ok(JSONObject().put("user_list", userList(body))) },
        UrlManager.SocialApi.profileGetUser to { body -> ok(JSONObject().put("user_list", userList(body))) },
        UrlManager.SocialApi.userMeNotifications to { body ->
            user(body) { ok(JSONObject().put("messages_count", messages[it]?.size ?: 0)) }
        },
        UrlManager.SocialApi.wallWrite to { body ->
            user(body) { me ->
                if (body.text("text").isBlank()) fail(1, "text is missing")
                else {
                    walls.computeIfAbsent(me) { mutableListOf() }.add(JSONObject().put("text", body.text("text")).put("picture", body.text("picture")))
                    ok(JSONObject().put("count", walls[me]?.size ?: 0))
                }
            }
        },
        UrlManager.SocialApi.deviceRegistered to { body ->
            val did = body.text("did")
            if (did.isBlank()) fail(1, "did is missing")
            else ok(JSONObject().put("registered", devices.containsKey(did)).put("uid", devices[did] ?: ""))
        },
        UrlManager.SocialApi.guestKey to { body ->
            val guestUid = body.text("guest_uid")
            if (guestUid.isBlank()) {
                val key = UUID.randomUUID().toString()
                guests["" + key] = ""
                ok(JSONObject().put("data", JSONObject().put("guest_key", key)))
            } else guests[guestUid]?.let { ok(JSONObject().put("data", JSONObject().put("guest_uid", guestUid).put("guest_key", it))) }
                ?: fail(2, "unknown guest: $guestUid")
        },
        UrlManager.SocialApi.guestGenerate to { body ->
            val key = body.text("guest_key")
            if (guests.remove("" + key) == null || key.isBlank()) fail(2, "unknown guest key")
            else {
                val guestUid = (100_000_000L + guestCount.incrementAndGet()).toString()
                guests[guestUid] = key
                profile(guestUid)
                ok(JSONObject().put("data", JSONObject().put("guest_uid", guestUid)))
            }
        },
        UrlManager.SocialApi.guestLogin to { body ->
            val guestUid = body.text("guest_uid")
            if (guests[guestUid] == null || guests[guestUid] != body.text("guest_key")) fail(3, "guest sign-in refused")
            else {
                body.text("did").takeIf { it.isNotBlank() }?.let { devices[it] = guestUid }
                ok(JSONObject().put("data", JSONObject().put("uid", guestUid).put("peppermint_guest", UUID.randomUUID().toString())))
            }
        },
        UrlManager.SocialApi.guestStatusSaveData to { body ->
            val guestUid = body.text("guest_uid")
            if (guests[guestUid] == null) fail(2, "unknown guest: $guestUid") else ok(JSONObject().put("has_savedata", saveData.containsKey(guestUid)))
        },
        UrlManager.SocialApi.acaUserQuitRequest to { body ->
            user(body) { me ->
                listOf(profiles, friends, requests, messages, walls, saveData).forEach { it.remove(me) }
                friends.values.forEach { it.remove(me) }
                ok(JSONObject().put("uid", me))
            }
        },
        UrlManager.SocialFriendApi.friendsAll to { body -> friendList(body) { true } },
        UrlManager.SocialFriendApi.friendsAllV2 to { body -> friendList(body) { true } },
        UrlManager.SocialFriendApi.friendsInGame to { body -> friendList(body) { inGame(it) } },
        UrlManager.SocialFriendApi.friendsInGameV2 to { body -> friendList(body) { inGame(it) } },
        UrlManager.SocialFriendApi.friendsOutGame to { body -> friendList(body) { !inGame(it) } },
        UrlManager.SocialFriendApi.friendsOutGameV2 to { body -> friendList(body) { !inGame(it) } },
        UrlManager.SocialFriendApi.friendsRequest to { body ->
            user(body) { me ->
                val target = body.text("target_uid")
                when {
                    target.isBlank() || target == me -> fail(1, "target_uid is invalid")
                    requests[me]?.remove(target) == true -> {
                        // The other side asked first: the two become friends.
                        friends.computeIfAbsent(me) { ConcurrentHashMap.newKeySet() }.add(target)
                        friends.computeIfAbsent(target) { ConcurrentHashMap.newKeySet() }.add(me)
                        ok(JSONObject().put("uid", target).put("friend", true))
                    }
                    else -> {
                        requests.computeIfAbsent(target) { ConcurrentHashMap.newKeySet() }.add(me)
                        ok(JSONObject().put("uid", target).put("friend", false))
                    }
                }
            }
        },
        UrlManager.SocialFriendApi.friendsRejectRequest to { body ->
            user(body) { me ->
                val target = body.text("target_uid")
                if (requests[me]?.remove(target) == true) ok(JSONObject().put("uid", target)) else fail(4, "no request from $target")
            }
        },
        UrlManager.SocialFriendApi.friendsReceiveList to { body ->
            user(body) { me -> ok(JSONObject().put("friend_list", JSONArray((requests[me] ?: emptySet<String>()).map { profile(it) }))) }
        },
        UrlManager.SocialFriendApi.friendsInvite to { body ->
            user(body) { me -> ok(JSONObject().put("friend_list", JSONArray((messages[me] ?: emptyList<JSONObject>()).filter { it.optBoolean("invite") }))) }
        },
        UrlManager.SocialFriendApi.messageWrite to { body ->
            user(body) { me ->
                val targets = body.text("target_uid").split(",").map { it.trim() }.filter { it.isNotEmpty() }
                if (targets.isEmpty() || body.text("text").isBlank()) fail(1, "target_uid and text are required")
                else {
                    targets.forEach { target ->
                        messages.computeIfAbsent(target) { mutableListOf() }.add(
                            JSONObject().put("from", me).put("text", body.text("text")).put("picture", body.text("picture")).put("invite", body.optBoolean("invite"))
                        )
                    }
                    ok(JSONObject().put("uid", targets.joinToString(",")).put("push_result", body.optBoolean("push")).put("invite_result", body.optBoolean("invite")))
                }
            }
        },
        UrlManager.SocialFriendApi.messageNotiCount to { body ->
            user(body) { ok(JSONObject().put("data", JSONObject().put("messages_count", messages[it]?.size ?: 0))) }
        },
        UrlManager.SocialOtherApi.saveDataUpload to { body ->
            user(body) { me ->
                if (body.isNull("data")) fail(1, "data is missing") else { saveData[me] = body.text("data"); ok(JSONObject().put("size", saveData[me]?.length)) }
            }
        },
        UrlManager.SocialOtherApi.saveDataDownload to { body ->
            user(body) { me -> saveData[me]?.let { ok(JSONObject().put("data", it)) } ?: fail(5, "no save data") }
        },
        UrlManager.SocialOtherApi.saveDataDelete to { body ->
            user(body) { me -> if (saveData.remove(me) != null) ok(JSONObject()) else fail(5, "no save data") }
        },
    )

    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)

    private fun ok(data: JSONObject): JSONObject = data.put("error_code", 0).put("error_msg", "")

    private fun fail(code: Int, message: String): JSONObject = JSONObject().put("error_code", code).put("error_msg", message)

    private fun user(body: JSONObject, work: (String) -> JSONObject): JSONObject {
        val me = body.text("uid").ifBlank { body.text("vid") }
        return if (me.isBlank()) fail(9, "not signed in") else work(me)
    }

    private fun profile(uid: String): JSONObject = profiles.computeIfAbsent(uid, ::newProfile)

    private fun newProfile(uid: String): JSONObject =
        JSONObject().put("uid", uid).put("id", uid).put("name", "user$uid").put("picture", "").put("country", "").put("comment", "")

    private fun inGame(uid: String): Boolean = profiles.containsKey(uid)

    private fun userList(body: JSONObject): JSONArray {
        val uids = body.optJSONArray("uid_list") ?: JSONArray()
        // A player with an account has a profile even before calling the social services.
        return JSONArray((0 until uids.length()).map { uids.optString(it) }.mapNotNull { profiles[it] ?: it.takeIf(AuthRoutes::hasUid)?.let(::newProfile) })
    }

    private fun friendList(body: JSONObject, filter: (String) -> Boolean): JSONObject = user(body) { me ->
        val list = (friends[me] ?: emptySet<String>()).filter(filter).map { uid ->
            JSONObject((profiles[uid] ?: JSONObject().put("uid", uid)).toString()).put("game_friend", inGame(uid)).put("is_game", true)
        }
        ok(JSONObject().put("friend_list", JSONArray(list)))
    }
}
