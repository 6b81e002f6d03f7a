/*
 * Exposes a static entry point for in-app purchasing that forwards nearly every call to a payment
 * module looked up once through HiveModuleManager. When that module is absent, listener-based
 * calls answer synchronously with a ResultAPI carrying -13 and CommonLibraryMissing, and getters
 * fall back to null, NOT_SELECTED or an empty string. Because the fallback is an Elvis operator on
 * the delegated call, it also fires if the module is present but the call itself yields null. The
 * nested listener interfaces, the store enum, and the product, purchase-parameter and receipt
 * models are the types that flow through these calls. Receipts read the shared account from
 * HiveLifecycle, so setUid changes what later receipts report.
 */
package com.galvivo

import android.util.Base64
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.module.interfaces.iapv4.market.MarketLebi
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import org.json.JSONException
import org.json.JSONObject

object IAPV4 {
    @JvmStatic
    val TAG: String = IAPV4::class.java.simpleName

    /**
     * Resolved on first access and then cached by lazy, including a null result, so a module that
     * is missing at that moment stays missing for the rest of the process.
     */
    private val hiveIapV4: HiveIapV4? by lazy {
        HiveModuleManager.getHiveModule(HiveIapV4::class.java.name) as? HiveIapV4
    }

    @JvmStatic
    fun checkPromotePurchase(listener: IAPV4CheckPromotePurchaseListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // Delegates when the module exists; otherwise the listener is called right away on the
        // caller's thread with a null market pid.
        hiveIapV4?.checkPromotePurchase(listener) ?: listener.onIAPV4CheckPromotePurchase(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ),
            null
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getAccountUuid(): String? {
        LoggerImpl.apiCalledLog(TAG, "")
        // Checked separately so a missing module returns null without a call; a present module may
        // still report a null uuid.
        if (hiveIapV4 == null) {
            LoggerImpl.w("IapV4 Library Missing.")
            return null
        }
        val accountUuid = hiveIapV4?.accountUuid
        LoggerImpl.apiReturnLog(TAG, "getAccountUuid : $accountUuid")
        return accountUuid
    }

    @JvmStatic
    fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // With no module, the balance is reported as 0 alongside the failure result.
        hiveIapV4?.getBalanceInfo(listener) ?: listener.onIAPV4Balance(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), 0
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getMarketProductInfo(marketPidList: ArrayList<String>?, listener: IAPV4ProductInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // A null marketPidList is passed through to the module unchanged; only the fallback path
        // ignores it and reports a null product list with balance 0.
        hiveIapV4?.getMarketProductInfo(marketPidList, listener) ?: listener.onIAPV4ProductInfo(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), null, 0
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hiveIapV4?.getProductInfo(listener) ?: listener.onIAPV4ProductInfo(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), null, 0
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getSelectedMarket(): IAPV4Type {
        LoggerImpl.apiCalledLog(TAG, "")
        // Null here covers both a missing module and a module that reports no market, and both end
        // up as NOT_SELECTED.
        var market = hiveIapV4?.selectedMarket
        if (market == null) {
            LoggerImpl.w("IapV4 Library Missing.")
            market = IAPV4Type.NOT_SELECTED
        }
        LoggerImpl.apiReturnLog(TAG, "getSelectedMarket : $market")
        return market
    }

    @JvmStatic
    fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hiveIapV4?.getSubscriptionProductInfo(listener) ?: listener.onIAPV4ProductInfo(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), null, 0
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getWechatAppId(): String {
        // Unlike hiveIapV4, this module is looked up again on every call rather than cached.
        val appId = (HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi)?.wechatAppId
        if (appId != null) return appId

        LoggerImpl.w("MarketLebi Library Missing.")
        // An empty string is returned when the module is missing or reports no app id, so callers
        // cannot tell those cases apart.
        return ""
    }

    @JvmStatic
    fun getWechatPaymentKey(): String {
        val paymentKey = (HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi)?.wechatPaymentKey
        if (paymentKey != null) return paymentKey

        LoggerImpl.w("MarketLebi Library Missing.")
        return ""
    }

    @JvmStatic
    fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        hiveIapV4?.marketConnect(listener) ?: listener.onIAPV4MarketInfo(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), null
        )

        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4PurchaseListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("marketPid = %s, iapPayload = %s, listener = %s", marketPid, iapPayload, listener))
        // The payload is written to the call log in full, while purchaseSubscriptionUpdate logs
        // only its length.
        hiveIapV4?.purchase(marketPid, iapPayload, listener) ?: listener.onIAPV4Purchase(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), null
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun purchaseSubscription(param: IAPV4PurchaseParam, listener: IAPV4PurchaseListener) {
        // Only the param's toString is logged here, not the listener.
        LoggerImpl.apiCalledLog(TAG, param.toString())
        hiveIapV4?.purchaseSubscription(param, listener) ?: listener.onIAPV4Purchase(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), null
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun purchaseSubscriptionUpdate(
        marketPid: String,
        oldMarketPid: String?,
        iapPayload: String?,
        listener: IAPV4PurchaseListener
    ) {
        // Logs iapPayload's length instead of its text: a payload of "abc" logs 3, and a null
        // payload logs an empty string.
        LoggerImpl.apiCalledLog(TAG, String.format("marketPid = %s, iapPayload = %s, listener = %s", marketPid, iapPayload?.length ?: "", listener))

        // No offer token is set, so the built param carries a null offerToken, and it goes through
        // the same module call as purchaseSubscription.
        val param = IAPV4PurchaseParam.Builder()
        param.setMarketPid(marketPid).setOldMarketPid(oldMarketPid).setIapPayload(iapPayload)

        hiveIapV4?.purchaseSubscription(param.build(), listener) ?: listener.onIAPV4Purchase(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), null
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hiveIapV4?.restore(listener) ?: listener.onIAPV4Restore(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), null
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun restoreSubscription(listener: IAPV4RestoreListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hiveIapV4?.restoreSubscription(listener) ?: listener.onIAPV4Restore(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), null
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun setPromotePurchaseMarketPid(marketPID: String) {
        LoggerImpl.apiCalledLog(TAG, "marketPID : $marketPID")
        // No listener exists here, so a missing module is only logged as a warning.
        hiveIapV4?.setPromotePurchaseMarketPid(marketPID)
        if (hiveIapV4 == null) LoggerImpl.w("IapV4 Library Missing.")
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun setUid(uid: String?) {
        // Writes straight into the shared account; receipts whose account is left at its default
        // read this uid when building their bypass info.
        HiveLifecycle.account.uid = uid
    }

    @JvmStatic
    fun setWechatAppId(wechatAppId: String?) {
        // A null id is stored as an empty string. isSuccess is false when the module is missing or
        // when the setter call yields null.
        val isSuccess = (HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi)?.setWechatAppId(
            wechatAppId ?: ""
        ) != null
        if (!isSuccess) LoggerImpl.w("MarketLebi Library Missing.")
    }

    @JvmStatic
    fun setWechatPaymentKey(wechatPaymentKey: String?) {
        // A null key is stored as an empty string, and failure is detected the same way as in
        // setWechatAppId.
        val isSuccess = (HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi)?.setWechatPaymentKey(
            wechatPaymentKey ?: ""
        ) != null
        if (!isSuccess) LoggerImpl.w("MarketLebi Library Missing.")
    }

    @JvmStatic
    fun showCharge(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hiveIapV4?.showCharge(listener) ?: listener.onIAPV4Balance(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), 0
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showInAppMessages(categoryId: Int, listener: ((Int) -> Unit)? = null) {
        LoggerImpl.apiCalledLog(TAG, "")
        // The result is non-null only when the module is present and its call returns a value;
        // otherwise the listener, if any, gets -97.
        val isSuccess = hiveIapV4?.showInAppMessages(categoryId, listener) != null

        if (!isSuccess) {
            LoggerImpl.w("IapV4 Library Missing.")
            listener?.invoke(-97)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hiveIapV4?.showMarketSelection(listener) ?: listener.onIAPV4MarketInfo(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), null
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("marketPid = %s listener = %s", marketPid, listener))

        // The fallback echoes the caller's marketPid so the listener can match the failure to its
        // request.
        hiveIapV4?.transactionFinish(marketPid, listener) ?: listener.onIAPV4TransactionFinish(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), marketPid
        )

        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4TransactionMultiFinishListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        // With no module, the fallback builds one failure result per pid: three pids give three
        // results in the same order.
        hiveIapV4?.transactionMultiFinish(marketPidList, listener) ?: run {
            val resultList = arrayListOf<ResultAPI>()
            if (marketPidList.isNotEmpty()) {
                for (i in 0 until marketPidList.size) {
                    resultList.add(
                        ResultAPI(
                            -13,
                            ResultAPI.Code.CommonLibraryMissing,
                            "HiveIapV4"
                        )
                    )
                }
            } else {
                // An empty pid list still produces one failure result, so the listener gets one
                // result next to an empty pid list.
                resultList.add(
                    ResultAPI(
                        -13,
                        ResultAPI.Code.CommonLibraryMissing,
                        "HiveIapV4"
                    )
                )
            }

            listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun voidPurchase(marketPid: String, iapPayload: String?, refundIndex: Int, listener: IAPV4PurchaseListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("marketPid = %s, iapPayload = %s, refundIndex = %s, listener = %s", marketPid, iapPayload, refundIndex, listener))
        // refundIndex is passed through unchanged; the fallback reports a null receipt, as
        // purchase does.
        hiveIapV4?.voidPurchase(marketPid, iapPayload, refundIndex, listener) ?: listener.onIAPV4Purchase(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), null
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun voidRestore(listener: IAPV4RestoreListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hiveIapV4?.voidRestore(listener) ?: listener.onIAPV4Restore(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), null
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun voidTransactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("marketPid = %s listener = %s", marketPid, listener))
        hiveIapV4?.voidTransactionFinish(marketPid, listener) ?: listener.onIAPV4TransactionFinish(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveIapV4"
            ), marketPid
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Receives a result and a balance; the fallbacks in getBalanceInfo and showCharge report a
     * balance of 0.
     */
    interface IAPV4BalanceInfoListener {
        fun onIAPV4Balance(result: ResultAPI, balance: Int)
    }

    interface IAPV4CheckPromotePurchaseListener {
        fun onIAPV4CheckPromotePurchase(result: ResultAPI, marketPid: String?)
    }

    interface IAPV4MarketInfoListener {
        fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?)
    }

    /**
     * Shared by getProductInfo, getMarketProductInfo and getSubscriptionProductInfo, so a single
     * implementation can serve all three.
     */
    interface IAPV4ProductInfoListener {
        fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4Product>?, balance: Int)
    }

    interface IAPV4PurchaseListener {
        fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4Receipt?)
    }

    interface IAPV4RestoreListener {
        fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4Receipt>?)
    }

    interface IAPV4TransactionFinishListener {
        fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String)
    }

    /**
     * Results are built in the same order as marketPidList in the missing-module fallback.
     */
    interface IAPV4TransactionMultiFinishListener {
        fun onIAPV4TransactionMultiFinish(resultList: ArrayList<ResultAPI>, marketPidList: ArrayList<String>)
    }

    /**
     * value is the numeric id that findValue matches on and that receipts write under
     * KEY_market_id; displayName is the built-in label used when no resource overrides it.
     */
    enum class IAPV4Type constructor(val value: Int, private val displayName: String) {
        NOT_SELECTED(0, "Unknown Store"),
        APPLE_APPSTORE(1, "Apple App Store"),
        GOOGLE_PLAYSTORE(2, "Google Play Store"),
        HIVE_LEBI(3, "Hive Lebi"),
        ONESTORE(4, "OneStore"),
        AMAZON_APPSTORE(5, "Amazon App Store"),
        SAMSUNG_GALAXYSTORE(6, "Samsung Galaxy Store"),
        HUAWEI_APPGALLERY(7, "Huawei App Gallery"),
        FUNTAP(8, "Funtap"),
        OPPO_APPMARKET(9, "OPPO App Market"),
        VIVO_APPSTORE(10, "VIVO App Store"),
        TENCENT_MYAPP(11, "Tencent Myapp"),
        XIAOMI_APPSTORE(12, "Xiaomi App Store"),
        HUAWEI_APPGALLERY_CHINA(13, "Huawei App Gallery China"),
        FACEBOOK_CLOUD_GAME(14, "Facebook Cloud Game"),
        HIVESTORE(15, "PG Payment"),
        STEAM(16, "Steam"),
        NOWGG(17, "Now.gg");

        fun getDisplayName(): String {
            // Only HIVESTORE is checked for a localized label; every other entry returns its
            // constructor name directly.
            return if (value != HIVESTORE.value) {
                displayName
            } else {
                // Falls back to the built-in "PG Payment" when the resource lookup returns null.
                Resource.getString("hive_iapv4_pg_payment") ?: displayName
            }
        }

        fun getStringValue(): String {
            // Decimal form of value: HIVESTORE gives "15".
            return value.toString()
        }

        companion object {
            @JvmStatic
            fun findValue(marketId: Int): IAPV4Type {
                // Unknown ids never throw: findValue(17) returns NOWGG, while findValue(18) or
                // findValue(-1) returns NOT_SELECTED.
                val market = entries.firstOrNull { it.value == marketId } ?: return NOT_SELECTED
                return market
            }
        }
    }

    /**
     * Fields default to empty strings and zeros, so a product built with the no-arg constructor
     * serializes without nulls.
     */
    class IAPV4Product() : DataModel() {
        var productType = ""
        var marketPid = ""
        var currency = ""
        var price = 0.0
        var displayPrice = ""
        var title = ""
        var description = ""
        var originalJson = ""
        var originalMarketJson = ""
        var displayOriginalPrice = ""
        var originalPrice = 0.0
        var iconURL = ""
        var coinsReward = 0

        /**
         * Leaves originalMarketJson, displayOriginalPrice, originalPrice, iconURL and coinsReward
         * at their defaults.
         */
        constructor(
            productType: String,
            marketPid: String,
            currency: String,
            price: Double,
            displayPrice: String,
            title: String,
            description: String,
            originalJson: String
        ) : this() {
            this.productType = productType
            this.marketPid = marketPid
            this.currency = currency
            this.price = price
            this.displayPrice = displayPrice
            this.title = title
            this.description = description
            this.originalJson = originalJson
        }

        @Throws(JSONException::class)
        constructor(jsonProductInfo: String) : this() {
            // A blank input such as "" or "  " is rejected before parsing, so originalJson never
            // holds a blank string from this path.
            if (jsonProductInfo.isBlank()) throw JSONException("jsonProductInfo is null")

            // The raw text is kept before parsing, so if JSONObject throws on malformed input, no
            // field other than originalJson has been set.
            originalJson = jsonProductInfo

            val jsonObject = JSONObject(originalJson)
            // The input keys are snake_case, while toJSON writes camelCase, so the output of
            // toJSON cannot be fed back here: it has no display_price and would throw.
            productType = jsonObject.optString("product_type")
            marketPid = jsonObject.optString("market_pid")
            currency = jsonObject.optString("currency")
            // A missing or non-numeric price becomes 0.0 rather than failing.
            price = jsonObject.optDouble("price", 0.0)

            val displayPrice1 = jsonObject.optString("display_price")
            // The only required field: a product without a display price is rejected with
            // marketPid in the message.
            if (displayPrice1.isBlank()) throw JSONException("jsonProductInfo ($marketPid) display_price is empty.")

            displayPrice = displayPrice1
            title = jsonObject.optString("title")
            description = jsonObject.optString("description")
            displayOriginalPrice = jsonObject.optString("display_original_price")

            val originalPrice1 = jsonObject.optDouble("original_price", 0.0)
            originalPrice = originalPrice1

            iconURL = jsonObject.optString("iconUrl")
            // optInt yields 0 when coins_reward is absent.
            coinsReward = jsonObject.optInt("coins_reward")
        }

        override fun toJSON(): JSONObject {
            return JSONObject().apply {
                put("productType", productType)
                put("marketPid", marketPid)
                put("currency", currency)
                // org.json rejects NaN in put, so NaN prices are left out instead of throwing from
                // toJSON.
                if (!price.isNaN()) put("price", price)
                put("displayPrice", displayPrice)
                put("title", title)
                // Written under "productDescription" rather than "description".
                put("productDescription", description)
                put("originalJson", originalJson)
                put("originalMarketJson", originalMarketJson)
                put("displayOriginalPrice", displayOriginalPrice)
                if (!originalPrice.isNaN()) put("originalPrice", originalPrice)
                put("iconURL", iconURL)
                put("coinsReward", coinsReward)
            }
        }

        override fun toString(): String {
            val productTypeLine = "\n    productType: $productType"
            val marketPidLine = "\n    marketPid: $marketPid"
            val currencyLine = "\n    currency: $currency"
            val priceLine = "\n    price: $price"
            val displayPriceLine = "\n    displayPrice: $displayPrice"
            val titleLine = "\n    title: $title"
            val descriptionLine = "\n    description: $description"
            val displayOriginalPriceLine = "\n    display_original_price: $displayOriginalPrice"
            val originalPriceLine = "\n    original_price: $originalPrice"
            val iconURLLine = "\n    iconURL: $iconURL"
            val coinsRewardLine = "\n    coinsReward: $coinsReward"
            val originalMarketJsonLine = "\n    originalMarketJson: $originalMarketJson"

            return "[IAPV4Product]$productTypeLine$marketPidLine$currencyLine$priceLine" +
                    "$displayPriceLine$titleLine$descriptionLine$displayOriginalPriceLine" +
                    "$originalPriceLine$iconURLLine$coinsRewardLine$originalMarketJsonLine\n"
        }
    }

    /**
     * The constructor is private, so instances come only from Builder.build.
     */
    class IAPV4PurchaseParam private constructor(
        val marketPid: String,
        val oldMarketPid: String?,
        val iapPayload: String?,
        val offerToken: String?
    ) {
        @Throws(JSONException::class)
        fun toJson(): String {
            return JSONObject().run {
                put("marketPid", marketPid)
                // Null optional fields are written as empty strings, so a round trip through
                // Builder.setFromJson turns a null oldMarketPid into "".
                put("oldMarketPid", oldMarketPid ?: "")
                put("iapPayload", iapPayload ?: "")
                put("offerToken", offerToken ?: "")
                toString()
            }
        }

        override fun toString(): String {
            val marketPidLine = "\n    marketPid: $marketPid"
            val oldMarketPidLine = "\n    oldMarketPid: $oldMarketPid"
            val iapPayloadLine = "\n    iapPayload: $iapPayload"
            val offerTokenLine = "\n    offerToken: $offerToken"

            return "[PurchaseParam]$marketPidLine$oldMarketPidLine$iapPayloadLine$offerTokenLine\n"
        }

        class Builder {
            /**
             * Setters are private so the fields change only through the chained set methods or
             * setFromJson.
             */
            var marketPid = ""
                private set
            var oldMarketPid: String? = null
                private set
            var iapPayload: String? = null
                private set
            var offerToken: String? = null
                private set

            fun setMarketPid(p: String) = apply { marketPid = p }
            fun setOldMarketPid(p: String?) = apply { oldMarketPid = p }
            fun setIapPayload(p: String?) = apply { iapPayload = p }
            fun setOfferToken(p: String?) = apply { offerToken = p }

            fun setFromJson(source: String) = run {
                // Parse errors are swallowed by runCatching, and the builder keeps whatever values
                // it held before; missing keys become "" through optString, not null.
                runCatching {
                    // Inside apply, these names resolve to the builder's own properties, since
                    // JSONObject has none with these names.
                    JSONObject(source).apply {
                        marketPid = optString("marketPid")
                        oldMarketPid = optString("oldMarketPid")
                        iapPayload = optString("iapPayload")
                        offerToken = optString("offerToken")
                    }
                }
                // Returns the builder itself so setFromJson can be chained like the other setters.
                this
            }

            fun build(): IAPV4PurchaseParam {
                return IAPV4PurchaseParam(marketPid = marketPid, oldMarketPid = oldMarketPid, iapPayload = iapPayload, offerToken = offerToken)
            }
        }
    }

    /**
     * Subclasses supply the receipt text, bypass info, unique id and purchase log; this base class
     * derives revenue and the encoded bypass payload from the product and account.
     */
    abstract class IAPV4Receipt(val type: IAPV4Type, val product: IAPV4Product, val receiptLevel: Int) : DataModel() {
        /**
         * Defaults to the shared lifecycle account, so fields such as uid set through setUid show
         * up in the bypass info.
         */
        open val account: HiveLifecycle.HiveAccount = HiveLifecycle.account

        /**
         * Defaults to 1, which makes revenue equal the product price unless a subclass overrides
         * it.
         */
        open val quantity: Int = 1

        /**
         * Defaults to true, which makes KEY_request_type 2; a subclass overriding it to false gets
         * 1.
         */
        open val isRestore: Boolean = true

        val revenue: Double
            get() = product.price * quantity

        open var iapPayload: String? = null
            protected set

        // Builds the Base64 (NO_WRAP) encoded JSON with receipt, app and device details.
        protected fun setBypassInfo(): String {
            // Overridable values such as quantity, isRestore and hiveiapReceipt are read through
            // their getters at call time.
            val bypassJson = try {
                JSONObject().apply {
                    put(HiveKeys.KEY_market_id, type.value)
                    put(HiveKeys.KEY_appid, Configuration.appId)
                    put(HiveKeys.KEY_appversion, Android.appVersion)
                    put(HiveKeys.KEY_app_version_display, Android.appVersion)
                    put(HiveKeys.KEY_did, account.did)
                    put(HiveKeys.KEY_hive_country, Configuration.hiveCountry)
                    put(HiveKeys.KEY_country, Android.country)
                    put(HiveKeys.KEY_language, Android.language)
                    put(HiveKeys.KEY_game_language, Configuration.gameLanguage)
                    put(HiveKeys.KEY_vid, account.vid)
                    put(HiveKeys.KEY_vid_type, account.vidType)
                    put(HiveKeys.KEY_uid, account.uid)
                    put(HiveKeys.KEY_server_id, Configuration.serverId)
                    put(HiveKeys.KEY_device_model, Android.deviceModel)
                    put(HiveKeys.KEY_os_version, Android.OSVersion)
                    put(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
                    put(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                    put(HiveKeys.KEY_price, product.price)
                    put(HiveKeys.KEY_original_price, product.originalPrice)
                    put(HiveKeys.KEY_currency, product.currency)
                    put(HiveKeys.KEY_market_pid, product.marketPid)
                    put(HiveKeys.KEY_hiveiap_receipt, hiveiapReceipt)
                    put(HiveKeys.KEY_receipt_level, receiptLevel)
                    put(HiveKeys.KEY_hive_timezone, Configuration.timezone)
                    put(HiveKeys.KEY_analytics_id, Configuration.analyticsId)
                    put(HiveKeys.KEY_quantity, quantity)
                    put(HiveKeys.KEY_iap_payload, iapPayload)
                    put(HiveKeys.KEY_account_uuid, account.accountUuid)
                    put(HiveKeys.KEY_request_type, if (isRestore) 2 else 1)
                    put(HiveKeys.KEY_product_type, product.productType)
                    put(HiveKeys.KEY_revenue, revenue)
                }
            } catch (e: Throwable) {
                JSONObject()
            }

            // NO_WRAP keeps the output on one line with no line breaks inserted.
            return Base64.encodeToString(bypassJson.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        }

        override fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            // A failure partway through is printed and the partially filled object is still
            // returned.
            try {
                jsonObject.put("type", type.name)
                jsonObject.put("product", product.toJSON())
                jsonObject.put("quantity", quantity)
                jsonObject.put("revenue", revenue)
                jsonObject.put("iapPayload", iapPayload)
                jsonObject.put("hiveiapReceipt", hiveiapReceipt)
                // Reads the subclass's bypassInfo as stored; it does not call setBypassInfo.
                jsonObject.put("bypassInfo", bypassInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return jsonObject
        }

        override fun toString(): String {
            val typeLine = "\n    type: $type"
            val productLine = "\n    product: $product"
            val quantityLine = "\n    quantity: $quantity"
            val revenueLine = "\n    revenue: $revenue"
            val iapPayloadLine = "\n    iapPayload: $iapPayload"
            val hiveiapReceiptLine = "\n    hiveiapReceipt: $hiveiapReceipt"
            // Leaves out bypassInfo, uniqueId and purchaseLog.
            return "[IAPV4Receipt $type]$typeLine$productLine$quantityLine$revenueLine$iapPayloadLine$hiveiapReceiptLine\n"
        }

        /**
         * Only subclasses can assign it, typically from setBypassInfo's encoded string.
         */
        abstract var bypassInfo: String
            protected set
        abstract val hiveiapReceipt: String
        abstract val uniqueId: String
        abstract val purchaseLog: JSONObject
    }
}
