/*
 * Builds and sends the two server requests of the repayment flow: one reads refund information for
 * an account, and one verifies a purchase made to repay a refund entry. Both are suspend
 * functions, so they must be called from a coroutine. Each one fills a Protocol with values from
 * Configuration, device data and the account, waits for request(), and returns its response
 * unchanged.
 */
package com.galvivo.iapv4.repayment

import com.galvivo.IAPV4
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys.*
import com.galvivo.core.HiveTime
import com.galvivo.core.Platform
import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.iapv4.RefundInfo
import com.galvivo.protocol.iapv4verify.VerifyRepayment
import com.galvivo.standalone.HiveLifecycle

object RepaymentNetwork {

    /**
     * Only the account identifiers, the app id and the two language settings are sent; the caller
     * reads the refund list from the returned response.
     */
    suspend fun refundInfo(hiveAccount: HiveLifecycle.HiveAccount) =
        Protocol<RefundInfo> { RefundInfo() }
            .apply {
                setParam(KEY_appid, Configuration.appId)
                setParam(KEY_vid_type, hiveAccount.vidType)
                setParam(KEY_uid, hiveAccount.uid)
                setParam(KEY_vid, hiveAccount.vid)
                setParam(KEY_game_language, Configuration.gameLanguage)
                setParam(KEY_language, Platform.getLanguage())
            }
            .request().response

    /**
     * Merges three sources: the account, the receipt of the purchase just made, and the refund
     * entry being repaid. The entry contributes only its refundIndex, which ties this receipt to
     * that entry in the request.
     */
    suspend fun verifyRepayment(
        hiveAccount: HiveLifecycle.HiveAccount,
        item: RepaymentItem,
        iapV4Receipt: IAPV4.IAPV4Receipt
    ) =
        Protocol<VerifyRepayment> { VerifyRepayment() }
            .apply {
                setParam(KEY_market_id, iapV4Receipt.type.value)
                setParam(KEY_appid, Configuration.appId)
                setParam(KEY_appversion, Android.appVersion)
                // The app version and the display version both carry the same Android.appVersion
                // value.
                setParam(KEY_app_version_display, Android.appVersion)
                setParam(KEY_did, hiveAccount.did)
                setParam(KEY_hive_country, Configuration.hiveCountry)
                setParam(KEY_country, Android.country)
                setParam(KEY_language, Android.language)
                setParam(KEY_game_language, Configuration.gameLanguage)
                setParam(KEY_vid, hiveAccount.vid)
                setParam(KEY_vid_type, hiveAccount.vidType)
                setParam(KEY_uid, hiveAccount.uid)
                setParam(KEY_server_id, Configuration.serverId)
                setParam(KEY_device_model, Android.deviceModel)
                setParam(KEY_os_version, Android.OSVersion)
                setParam(KEY_os_api_level, Android.OSVersionCode)
                setParam(KEY_sdk_version, Configuration.sdkVersion)
                setParam(KEY_price, iapV4Receipt.product.price)
                setParam(KEY_original_price, iapV4Receipt.product.originalPrice)
                setParam(KEY_currency, iapV4Receipt.product.currency)
                setParam(KEY_market_pid, iapV4Receipt.product.marketPid)
                setParam(KEY_hiveiap_receipt, iapV4Receipt.hiveiapReceipt)
                setParam(KEY_receipt_level, iapV4Receipt.receiptLevel)
                setParam(KEY_hive_timezone, Configuration.timezone)
                // A receipt that came from a restore is sent as type 2; any other receipt is sent
                // as type 1.
                setParam(KEY_request_type, if (iapV4Receipt.isRestore) 2 else 1)
                setParam(KEY_refund_idx, item.refundIndex)
                setParam(KEY_quantity, iapV4Receipt.quantity)
                setParam(KEY_revenue, iapV4Receipt.revenue)
                // The time is read from HiveTime while the parameters are built, before the
                // request is sent.
                setParam(KEY_request_time_ms, HiveTime.getHiveTimeTimestamp().time)
            }
            .request().response

}
