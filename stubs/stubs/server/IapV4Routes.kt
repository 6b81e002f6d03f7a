/*
 * Stand-in for the platform's IAP v4 services. It keeps the products each market sells (the
 * market list and the product answers are worked out from them, the product answer joined with
 * the prices the store reported in the request), the purchases reported to it, and the refund
 * entries of each player, which the repayment screen reads and a verified repayment settles.
 * Tests may change what it keeps.
 */
package stubs.server

import com.galvivo.protocol.UrlManager
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

internal object IapV4Routes {
    /**
     * Products on sale: market_id, market_pid, product_type ("consumable" or "subscription"),
     * title, description, and optionally iconUrl and coins_reward.
     */
    val products = CopyOnWriteArrayList(
        listOf(
            JSONObject().put("market_id", 2).put("market_pid", "com.veldevik.gem_100").put("product_type", "consumable")
                .put("title", "100 Gems").put("description", "A pouch of 100 gems").put("coins_reward", 100),
            JSONObject().put("market_id", 2).put("market_pid", "com.veldevik.pass_monthly").put("product_type", "subscription")
                .put("title", "Monthly Pass").put("description", "Daily rewards for a month"),
        )
    )

    /** Every purchase reported, as received. */
    val purchases = CopyOnWriteArrayList<JSONObject>()

    /**
     * Refund entries: refund_idx, vid, market_id, market_name, market_pid, title, display_price,
     * refund_time and state (0 to repay, 1 repaid, 2 not on sale).
     */
    val refunds = CopyOnWriteArrayList<JSONObject>()

    var guideTitle = "Refunded purchases"
    var guideContent = "Purchases of this account were refunded. Buy them back to continue playing."
    var customerSite = "https://example.invalid/inquiry"

    private val signatureKey = ByteArray(32).also { SecureRandom().nextBytes(it) }

    fun routes(): Map<String, (JSONObject) -> JSONObject> = mapOf(
        UrlManager.IapV4.product to ::product,
        UrlManager.IapV4.purchase to ::purchase,
        UrlManager.IapV4.signature to ::signature,
        UrlManager.IapV4.refundInfo to ::refundInfo,
        UrlManager.IapV4Verify.verifyRepayment to ::verifyRepayment,
    )

    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)

    private fun result(code: Int, message: String) = JSONObject().put("result", code).put("result_msg", message)

    private fun objects(array: JSONArray?): List<JSONObject> =
        (0 until (array?.length() ?: 0)).mapNotNull { array?.optJSONObject(it) }

    /** Changes whenever what it is made from changes. */
    private fun updateDate(of: Any): String = Integer.toHexString(of.toString().hashCode())

    private fun product(body: JSONObject): JSONObject {
        if (body.text("appid").isBlank()) return result(100, "appid is missing")
        return if (body.text("pid_type") == "market") marketList(body) else productList(body)
    }

    /**
     * One entry per market with products; a market whose date the request already holds comes
     * without its pid lists.
     */
    private fun marketList(body: JSONObject): JSONObject {
        val cachedDates = objects(body.optJSONArray("market_list")).associate { it.optInt("market_id") to it.text("update_date") }
        val list = JSONArray()
        products.groupBy { it.optInt("market_id") }.forEach { (marketId, marketProducts) ->
            val pids = { type: String -> JSONArray(marketProducts.filter { it.text("product_type") == type }.map { it.text("market_pid") }) }
            val date = updateDate(marketProducts)
            val entry = JSONObject().put("market_id", marketId).put("update_date", date)
            if (cachedDates[marketId] != date) {
                entry.put("market_pid_list", pids("consumable")).put("market_subs_pid_list", pids("subscription"))
            }
            list.put(entry)
        }
        return result(0, "success").put("market_list", list)
    }

    /** The products of the request's market and kind that the store also sells, at the store's price. */
    private fun productList(body: JSONObject): JSONObject {
        val marketId = body.optInt("market_id")
        val productType = body.text("pid_type")
        val store = objects(body.optJSONArray("market_product_list")).associateBy { it.text("market_pid") }
        val list = JSONArray()
        products.filter { it.optInt("market_id") == marketId && it.text("product_type") == productType }.forEach { kept ->
            val storeProduct = store[kept.text("market_pid")] ?: return@forEach
            list.put(
                JSONObject()
                    .put("product_type", productType)
                    .put("market_pid", kept.text("market_pid"))
                    .put("currency", storeProduct.text("currency"))
                    .put("price", storeProduct.optDouble("price", 0.0))
                    .put("display_price", storeProduct.text("display_price"))
                    .put("title", kept.text("title").ifBlank { storeProduct.text("title") })
                    .put("description", kept.text("description").ifBlank { storeProduct.text("description") })
                    .put("display_original_price", storeProduct.text("display_price"))
                    .put("original_price", storeProduct.optDouble("price", 0.0))
                    .put("iconUrl", kept.text("iconUrl"))
                    .put("coins_reward", kept.optInt("coins_reward"))
            )
        }
        return result(0, "success").put("product_list", list).put("update_date", updateDate(list))
    }

    /** The purchase named in the receipt's store data, for a product on sale. */
    private fun receiptPid(body: JSONObject): String? = runCatching {
        val storeData = JSONObject(JSONObject(body.text("hiveiap_receipt")).text("original_json"))
        storeData.text("productId").ifBlank { storeData.optJSONArray("productIds")?.optString(0) ?: "" }
    }.getOrNull()

    private fun purchase(body: JSONObject): JSONObject {
        if (body.text("appid").isBlank()) return result(100, "appid is missing")
        val marketPid = body.text("market_pid")
        if (products.none { it.optInt("market_id") == body.optInt("market_id") && it.text("market_pid") == marketPid }) {
            return result(101, "unknown product: $marketPid")
        }
        if (receiptPid(body) != marketPid) return result(102, "the receipt is not one of $marketPid")
        purchases.add(JSONObject(body.toString()))
        return result(0, "success").put("iap_payload", body.text("iap_payload"))
    }

    private fun signature(body: JSONObject): JSONObject {
        if (body.text("appid").isBlank()) return result(100, "appid is missing")
        if (body.text("did").isBlank()) return result(101, "did is missing")
        val signed = listOf("appid", "market_id", "did", "vid", "uid").joinToString("|") { body.text(it) }
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(signatureKey, "HmacSHA256")) }
        val signature = mac.doFinal(signed.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        return result(0, "success").put("signature", signature)
    }

    private fun refundInfo(body: JSONObject): JSONObject {
        if (body.text("appid").isBlank()) return result(100, "appid is missing")
        val vid = body.text("vid")
        if (vid.isBlank()) return result(101, "vid is missing")
        val list = JSONArray()
        refunds.filter { it.text("vid") == vid }.forEach { list.put(JSONObject(it.toString()).apply { remove("vid") }) }
        return result(0, "success")
            .put("guide_title", guideTitle)
            .put("guide_content", guideContent)
            .put("customer_site", JSONObject().put("mobile", customerSite))
            .put("refund_list", list)
    }

    /** Settles the player's refund entry when the receipt buys back its product. */
    private fun verifyRepayment(body: JSONObject): JSONObject {
        if (body.text("appid").isBlank()) return result(100, "appid is missing")
        val refund = refunds.firstOrNull { it.text("vid") == body.text("vid") && it.optInt("refund_idx") == body.optInt("refund_idx", -1) }
            ?: return result(101, "no such refund entry")
        val marketPid = body.text("market_pid")
        return synchronized(refund) {
            when {
                refund.optInt("state") != 0 -> result(102, "the refund entry is not to be repaid")
                refund.text("market_pid") != marketPid || refund.optInt("market_id") != body.optInt("market_id") ->
                    result(103, "the purchase is not the refunded product")
                receiptPid(body) != marketPid -> result(104, "the receipt is not one of $marketPid")
                else -> {
                    refund.put("state", 1)
                    purchases.add(JSONObject(body.toString()))
                    result(0, "success")
                }
            }
        }
    }
}
