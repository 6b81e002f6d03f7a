package com.galvivo.iapv4.market.google

import com.android.billingclient.api.Purchase
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Type
import org.json.JSONObject

/**
 * The receipt of one Play store purchase. hiveiapReceipt carries the store's signed purchase
 * data (its original JSON and signature) for the server to check.
 */
internal class PlayStoreReceipt(
    product: IAPV4Product,
    val playStoreProduct: PlayStoreProduct?,
    val purchase: Purchase,
    iapPayload: String? = null,
    override val isRestore: Boolean = true
) : IAPV4.IAPV4Receipt(IAPV4Type.GOOGLE_PLAYSTORE, product, RECEIPT_LEVEL) {

    override val quantity: Int = purchase.quantity

    override val hiveiapReceipt: String = JSONObject()
        .put("original_json", purchase.originalJson)
        .put("signature", purchase.signature)
        .toString()

    /** The order id, or the purchase token for purchases that have none (test purchases). */
    override val uniqueId: String = purchase.orderId ?: purchase.purchaseToken

    override val purchaseLog: JSONObject
        get() = JSONObject()
            .put("market_pid", product.marketPid)
            .put("order_id", uniqueId)
            .put("purchase_time", purchase.purchaseTime)
            .put("purchase_state", purchase.purchaseState)
            .put("quantity", quantity)
            .put("is_restore", isRestore)

    override var bypassInfo: String = ""
        protected set

    init {
        this.iapPayload = iapPayload
        // hiveiapReceipt and iapPayload are set above, as setBypassInfo reads both.
        bypassInfo = setBypassInfo()
    }

    private companion object {
        /** The form of hiveiapReceipt: the store's JSON with its signature. */
        const val RECEIPT_LEVEL = 1
    }
}
