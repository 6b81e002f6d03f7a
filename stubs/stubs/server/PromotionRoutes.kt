/*
 * Stand-in for the promotion service (protocol.promotionv2): serves the promotions it keeps (a test
 * adds to them) by kind and menu, gives banners and badges from them (a badge only for what the
 * player has not yet been shown), logs opens, clicks, counts and video plays, hands out the review
 * prompt until the player has reviewed, and keeps invitations: each player's invitation code and
 * links (with a QR image of the link), who came by whose invitation, and the campaigns' progress.
 */
package stubs.server

import com.galvivo.protocol.UrlManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

internal object PromotionRoutes {
    /**
     * The promotions served, each an init "webview" entry: pid, url, style, type_webview,
     * type_camp, state, and optionally appearance, web_banner, banner_detail; besides, "menu" (the
     * menu or contents key it is shown under), "badge_type", and for banners image, link,
     * type_banner, type_link, start_unixtimestamp/end_unixtimestamp (seconds; outside them it is
     * not served).
     */
    val promotions = CopyOnWriteArrayList<JSONObject>()

    /** Days the "do not show again" choice lasts. */
    var dontShowAgainPeriod = 1

    /** The review prompt ("type" native/custom/web, url and the custom review texts); null: none. A new one asks every player again. */
    var review: JSONObject? = null
        set(value) { field = value; reviewAnswers.clear() }

    /** Campaigns of the invitation: "each" entries (campaign_id, title, img, limit...) and "stage" entries (also goal.total). */
    val eachCampaigns = JSONArray()
    val stageCampaigns = JSONArray()

    /** The gift icon the news page shows on gift banners (badge_type "gift"). */
    var giftBoxIconUrl = ""

    /** Base of the invitation links. */
    var inviteBase = "https://invite.stub"

    /** "appid/player" to the pids shown to the player. */
    private val seen = ConcurrentHashMap<String, MutableSet<Int>>()
    private val reviewAnswers = ConcurrentHashMap<String, String>()
    private val inviteCodes = ConcurrentHashMap<String, String>()
    private val senderOf = ConcurrentHashMap<String, String>()
    private val nextClickId = AtomicInteger()

    /** Every click, open, count and video log, as sent. */
    val logs = CopyOnWriteArrayList<JSONObject>()

    fun routes(): Map<String, (JSONObject) -> JSONObject> = mapOf(
        UrlManager.PromotionV2.init to { body ->
            call(body) { player ->
                val served = active().filter {
                    it.text("type_webview") == body.text("type_webview") &&
                        (body.text("menu").isBlank() || it.text("menu") == body.text("menu"))
                }
                if (body.text("type_webview") in badgeTargets) shown(player, served)
                ok().put("count", served.size)
                    .put("webview", JSONArray(served))
                    .put("dont_show_again_period", dontShowAgainPeriod)
                    .put("image_list", JSONArray(served.mapNotNull { it.optJSONObject("banner_detail")?.text("image")?.ifBlank { null } }))
                    .put("activate_cross_pid_list", JSONArray(served.filter { it.text("type_camp") == "cross" }.map { it.optInt("pid").toString() }))
            }
        },
        UrlManager.PromotionV2.banner to { body ->
            call(body) { _ ->
                val camp = body.text("type_camp")
                val banners = active().filter {
                    it.text("image").isNotBlank() && it.text("type_banner") == body.text("type_banner") &&
                        (camp.isBlank() || camp == "all" || it.text("type_camp") == camp)
                }.map { JSONObject(it.toString()).put("link", it.text("link").ifBlank { it.text("url") }) }
                ok().put("count", banners.size).put("banner", JSONArray(banners))
            }
        },
        UrlManager.PromotionV2.bannerList to { body ->
            // Not wrapped in a user object: the news page sends the menu and its identifiers at the top.
            val banners = active().filter { it.text("image").isNotBlank() && (body.text("menu").isBlank() || it.text("menu") == body.text("menu")) }
            ok().put("count", banners.size).put("banner", JSONArray(banners))
        },
        UrlManager.PromotionV2.navigation to { body ->
            val menus = active().map { it.text("menu") }.filter { it.isNotBlank() }.distinct()
            JSONObject().put("errors", JSONArray()).put("result", JSONObject().put("gift_box_icon_url", giftBoxIconUrl)
                .put("menu", JSONArray(menus.map { JSONObject().put("id", it).put("title", it) }))
                .put("gift_pid_list", JSONArray(active().filter { it.text("badge_type") == "gift" }.map { it.optInt("pid") })))
        },
        UrlManager.PromotionV2.badge to { body ->
            call(body) { player ->
                val seenPids = seen[player].orEmpty()
                val badges = active().filter { it.text("type_webview") in badgeTargets && it.optInt("pid") !in seenPids }.map {
                    JSONObject().put("target", badgeTargets.getValue(it.text("type_webview")))
                        .put("contents_key", it.text("menu").ifBlank { it.optInt("pid").toString() })
                        .put("badge_type", it.text("badge_type").ifBlank { "new" })
                }
                ok().put("badge", JSONArray(badges))
            }
        },
        UrlManager.PromotionV2.newsLogOpenBanner to { body ->
            call(body) { player ->
                logs.add(body)
                shown(player, promotions.filter { it.optInt("pid") == body.optInt("pid") })
                ok()
            }
        },
        UrlManager.PromotionV2.newsLogClickBanner to { body ->
            call(body) { _ ->
                if (promotions.none { it.optInt("pid") == body.optInt("pid") }) fail("no such promotion: ${body.text("pid")}")
                else {
                    logs.add(body)
                    ok().put("click_id", nextClickId.incrementAndGet()).put("click_tail", UUID.randomUUID().toString().replace("-", ""))
                }
            }
        },
        UrlManager.PromotionV2.increaseCount to { body -> call(body) { _ -> logs.add(body); ok() } },
        UrlManager.PromotionV2.videoEnd to { body -> call(body) { _ -> logs.add(body); ok() } },
        UrlManager.PromotionV2.videoClose to { body -> call(body) { _ -> logs.add(body); ok() } },
        UrlManager.PromotionV2.moreGames to { body ->
            call(body) { _ ->
                // The other games are the cross promotions; the first active one is the more-games page.
                active().firstOrNull { it.text("type_camp") == "cross" }?.let { ok().put("url", it.text("url")) }
                    ?: fail("no cross promotion")
            }
        },
        UrlManager.PromotionV2.moreGamesClick to { body -> call(body) { _ -> logs.add(body); ok() } },
        UrlManager.PromotionV2.cpi to { body ->
            // Success is 0 here; counts the install the cross promotion brought.
            logs.add(body)
            JSONObject().put("result_code", 0).put("result_message", "success")
        },
        UrlManager.PromotionV2.review to { body ->
            call(body) { player ->
                val answer = ok()
                // A player who went to review is not asked again.
                review?.takeIf { reviewAnswers[player] != "review" }?.let { answer.put("review", it) }
                answer
            }
        },
        UrlManager.PromotionV2.reviewClick to { body ->
            call(body) { player ->
                if (body.text("action").isBlank()) fail("action is missing")
                else ok().also { logs.add(body); reviewAnswers[player] = body.text("action") }
            }
        },
        UrlManager.PromotionV2.uaUser to { body ->
            call(body) { player ->
                val code = inviteCodes.computeIfAbsent(player) { UUID.randomUUID().toString().take(8) }
                // Coming by another player's code records that player as this one's sender.
                inviteCodes.entries.firstOrNull { it.value == body.text("invite_user_info") && it.key != player }?.let {
                    senderOf.putIfAbsent(player, it.key)
                }
                val invited = senderOf.values.count { it == player }
                val link = "$inviteBase/${player.substringBefore('/')}?code=$code"
                val stage = JSONArray()
                for (i in 0 until stageCampaigns.length()) {
                    val campaign = JSONObject(stageCampaigns.getJSONObject(i).toString())
                    val total = campaign.optJSONObject("goal")?.optInt("total") ?: 0
                    stage.put(campaign.put("goal", JSONObject().put("count", minOf(invited, total)).put("total", total)))
                }
                val each = JSONArray()
                for (i in 0 until eachCampaigns.length()) {
                    val campaign = JSONObject(eachCampaigns.getJSONObject(i).toString())
                    val limit = campaign.optInt("limit")
                    each.put(campaign.put("count", if (limit > 0) minOf(invited, limit) else invited))
                }
                ok().put("invite_message", "Join me: $link")
                    .put("invite_link", JSONObject().put("qrcode", qrCodeHex(link)).put("common", link)
                        .put("hivemsg", "$link&via=hivemsg").put("facebook", "$link&via=facebook"))
                    .put("campaigns", JSONObject().put("each", each).put("stage", stage))
            }
        },
        UrlManager.PromotionV2.uaSenderInfo to { body ->
            call(body) { player ->
                val answer = ok()
                senderOf[player]?.let { answer.put("result", JSONObject().put("sender_vid", it.substringAfter('/'))) }
                answer
            }
        },
    )

    /** Kind of promotion to the badge target it is counted under. */
    private val badgeTargets = mapOf("news" to "news", "notice" to "notice", "custom_view" to "customview", "custom_board" to "customboard")

    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)

    /** A PNG of the link's QR code (zxing), as hex. */
    private fun qrCodeHex(link: String): String {
        val matrix = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 200, 200)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return png.joinToString("") { "%02x".format(it) }
    }

    private fun active(): List<JSONObject> {
        val now = System.currentTimeMillis() / 1000
        return promotions.filter {
            val start = it.optLong("start_unixtimestamp")
            val end = it.optLong("end_unixtimestamp")
            (start == 0L || now >= start) && (end == 0L || now < end)
        }
    }

    private fun shown(player: String, served: List<JSONObject>) {
        seen.computeIfAbsent(player) { ConcurrentHashMap.newKeySet() }.addAll(served.map { it.optInt("pid") })
    }

    // Every call names its app and its player (vid when signed in, else did) in the user object.
    private fun call(body: JSONObject, work: (String) -> JSONObject): JSONObject {
        val user = body.optJSONObject("user") ?: JSONObject()
        val player = user.text("vid").ifBlank { user.text("did") }
        return when {
            user.text("appid").isBlank() -> fail("appid is missing")
            player.isBlank() -> fail("vid or did is missing")
            else -> work(user.text("appid") + "/" + player)
        }
    }

    private fun ok(): JSONObject = JSONObject().put("result_code", 200).put("result_message", "success")

    private fun fail(message: String): JSONObject = JSONObject().put("result_code", 400).put("result_message", message)
}
