package com.veldevik.hive

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import org.json.JSONObject

/**
 * Purchase of a promoted product started by an IAP_PROMOTE engagement: the outcome goes to the
 * registered engagement callback as "iap_promote", with the receipt and the engagement's param.
 */
class HbrwHivePromotionPromotePurchaseListener(
    private val param: JSONObject?,
    private val promotion: HbrwHivePromotion
) : IAPV4.IAPV4PurchaseListener {
    override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) {
        val json = HbrwHiveHelper.mergeResultWithReceiptInfo(result, iapV4Receipt)
        param?.let { json.put("param", it) }
        promotion.engagementCallback?.onFinish("iap_promote", json.toString())
    }
}
