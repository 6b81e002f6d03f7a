/*
 * Stand-in for the platform server's calls of the older sign-in API (Auth): the login center
 * (guest and account sessions, vid/uid maps) and the active-user calls it makes (did, agreement,
 * install, referrer, sessions, white list), and the adult check. Answers are worked out from the
 * request and from the accounts kept here: a guest login makes the device's guest account (vid)
 * once and keeps it (until an account login takes it over), a later login with its session is the
 * same account, logout ends the session.
 */
package stubs.server

import com.galvivo.protocol.UrlManager
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

internal object AuthRoutes {
    private class Account(val vid: String, val did: String, var uid: String = "", var sessionKey: String = "")

    private val nextDid = AtomicLong(500000)
    private val nextVid = AtomicLong(20000000)
    private val accounts = ConcurrentHashMap<String, Account>()
    private val guestByDid = ConcurrentHashMap<String, String>()
    private val accountByUid = ConcurrentHashMap<String, String>()
    private val lastByDid = ConcurrentHashMap<String, String>()
    private val agreed = ConcurrentHashMap<String, String>()
    private val installs = ConcurrentHashMap.newKeySet<String>()
    private val referrers = ConcurrentHashMap.newKeySet<String>()
    private val sessionCount = ConcurrentHashMap<String, Int>()

    /** Vids that confirmed being adults; a test may add some. */
    val adults: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun routes(): Map<String, (JSONObject) -> JSONObject> = mapOf(
        UrlManager.ActiveUser.getUpdateDid() to { body ->
            ok(body) { it.put("did", body.text("did").ifBlank { nextDid.incrementAndGet().toString() }) }
        },
        UrlManager.ActiveUser.getAgreement() to { body ->
            ok(body) {
                agreed[body.text("vid").ifBlank { body.text("did") }] = body.text("agreement")
                it
            }
        },
        UrlManager.ActiveUser.getDownload() to { body ->
            ok(body) { it.put("first", installs.add("${body.text("appid")}/${body.text("did")}/${body.text("appversion")}")) }
        },
        UrlManager.ActiveUser.getReferrer() to { body ->
            ok(body) {
                val isNew = referrers.add("${body.text("appid")}/${body.text("referrer")}")
                it.put("is_new_install", isNew).put("is_sent_install", !isNew)
            }
        },
        UrlManager.ActiveUser.getSessionLog() to { body ->
            ok(body) {
                val sent = body.optJSONArray("sessions")?.length() ?: 0
                it.put("count", sessionCount.merge(body.text("did"), sent, Int::plus))
            }
        },
        UrlManager.ActiveUser.getGetWhiteListDomain() to { body -> ok(body) { it.put("domain_list", JSONArray().put("127.0.0.1")) } },
        UrlManager.LoginCenter.guestLogin to ::guestLogin,
        UrlManager.LoginCenter.login to ::login,
        UrlManager.LoginCenter.logout to { body -> endSession(body) },
        UrlManager.LoginCenter.signOut to { body -> endSession(body) },
        UrlManager.LoginCenter.preLogin to { body ->
            ok(body) {
                val last = lastByDid[body.text("did")]?.let { vid -> accounts[vid] }?.takeIf { a -> a.uid.isNotBlank() }
                it.put("vid", last?.vid ?: "").put("uid", last?.uid ?: "").put("platform", if (last != null) "hub" else "")
            }
        },
        UrlManager.LoginCenter.getUid to { body ->
            ok(body) { it.put("uid_list", map(body.optJSONArray("vid_list")) { vid -> accounts[vid]?.uid?.ifBlank { null } }) }
        },
        UrlManager.LoginCenter.getVid to { body ->
            ok(body) { it.put("vid_list", map(body.optJSONArray("uid_list")) { uid -> accountByUid[uid] }) }
        },
        UrlManager.LoginCenter.update to ::update,
        UrlManager.AdultConfirm.adultCheck to { body ->
            ok(body) {
                // "Y": the confirmation page (auth_url) must be shown; "N": already confirmed, nothing to show.
                val adult = body.text("vid") in adults
                it.put("result", if (adult) "N" else "Y").put("result_msg", if (adult) "confirmed" else "not confirmed")
                    .put("auth_url", if (adult) "" else UrlManager.AdultConfirm.adultCheck + "?vid=" + body.text("vid"))
            }
        },
    )

    fun hasUid(uid: String): Boolean = accountByUid.containsKey(uid)

    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)

    private fun fail(errno: Int, error: String) = JSONObject().put("errno", errno).put("error", error)

    // Every call names its app; without an appid the services refuse it.
    private fun ok(body: JSONObject, answer: (JSONObject) -> JSONObject): JSONObject =
        if (body.text("appid").isBlank()) fail(100, "appid is missing") else answer(JSONObject().put("errno", 0).put("error", ""))

    private fun map(list: JSONArray?, lookup: (String) -> String?): JSONArray {
        val out = JSONArray()
        for (i in 0 until (list?.length() ?: 0)) out.put(lookup(list!!.optString(i)) ?: "0")
        return out
    }

    /** The account whose session the request carries, or null when the vid or session key is wrong. */
    private fun session(body: JSONObject): Account? {
        val account = accounts[body.text("vid")] ?: return null
        return account.takeIf { it.sessionKey.isNotBlank() && it.sessionKey == body.text("sessionkey") }
    }

    private fun signIn(account: Account, did: String): Account {
        account.sessionKey = UUID.randomUUID().toString().replace("-", "")
        if (did.isNotBlank()) lastByDid[did] = account.vid
        return account
    }

    private fun newAccount(did: String) = Account(nextVid.incrementAndGet().toString(), did).also { accounts[it.vid] = it }

    private fun guestLogin(body: JSONObject): JSONObject {
        val did = body.text("did")
        if (did.isBlank() && body.text("vid").isBlank()) return fail(1, "did is missing")
        val account = if (body.text("vid").isNotBlank()) {
            session(body) ?: return fail(10, "invalid session")
        } else {
            signIn(accounts.getValue(guestByDid.compute(did) { _, vid -> vid?.takeIf { accounts[it]?.uid.isNullOrBlank() } ?: newAccount(did).vid }!!), did)
        }
        return ok(body) { it.put("vid", account.vid).put("sessionkey", account.sessionKey) }
    }

    /**
     * The account of the request's uid: its session goes on when the request carries it; a device
     * whose guest differs from the uid's account gets the choice (no session, the selection url).
     */
    private fun login(body: JSONObject): JSONObject {
        val uid = body.text("uid")
        if (uid.isBlank()) return fail(10, "invalid session")
        val did = body.text("did")
        session(body)?.takeIf { it.uid == uid }?.let { account ->
            return ok(body) { it.put("vid", account.vid).put("sessionkey", account.sessionKey) }
        }
        val known = accountByUid[uid]?.let { accounts[it] }
        val guest = accounts[body.text("vid")]
        if (known != null && guest != null && guest.vid != known.vid && guest.uid.isBlank()) {
            return ok(body) { it.put("vid", known.vid).put("sessionkey", "").put("url", UrlManager.LoginCenter.update) }
        }
        val account = known ?: (guest?.takeIf { it.uid.isBlank() } ?: newAccount(did)).also {
            it.uid = uid
            accountByUid[uid] = it.vid
        }
        signIn(account, did)
        return ok(body) { it.put("vid", account.vid).put("sessionkey", account.sessionKey) }
    }

    /** Binds the uid to the selected vid and signs that account in. */
    private fun update(body: JSONObject): JSONObject {
        val uid = body.text("uid")
        val account = accounts[body.text("update_vid")] ?: return fail(103, "no such account")
        if (uid.isBlank()) return fail(10, "invalid session")
        accountByUid[uid]?.let { old -> if (old != account.vid) accounts[old]?.uid = "" }
        account.uid = uid
        accountByUid[uid] = account.vid
        signIn(account, body.text("did"))
        return ok(body) { it.put("vid", account.vid).put("sessionkey", account.sessionKey) }
    }

    private fun endSession(body: JSONObject): JSONObject {
        val account = session(body) ?: return fail(10, "invalid session")
        account.sessionKey = ""
        return ok(body) { it }
    }
}
