/*
 * Wraps the Airbridge attribution SDK behind instance methods that forward to its static API. init
 * must run first: it builds a config from the app name and token, adds a signature secret only
 * when both parts are present, and starts Airbridge on the application of HbrwSDK's main activity.
 * Automatic start is switched off, so tracking waits for startTracking. The purchase methods pack
 * one product into semantic attributes, and the remaining methods pass event, alias and user data
 * straight through.
 */
package com.veldevik.analytics

import android.util.Log
import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.AirbridgeConfig
import co.ab180.airbridge.event.StandardEventCategory
import co.ab180.airbridge.event.model.Product
import co.ab180.airbridge.event.model.SemanticAttributes
import com.veldevik.HbrwSDK

class HbrwAirbridge {
    fun init(appName: String, appToken: String, secretId: String?, secretKey: String?, isDebug: Boolean) {
        val builder = AirbridgeConfig.Builder(appName, appToken).apply {
            // The secret is set only when id and key are both non-null and non-empty; if just one
            // is given, both are ignored.
            if (!secretId.isNullOrEmpty() && !secretKey.isNullOrEmpty()){
                setSDKSignatureSecret(secretId, secretKey)
            }
            // Debug builds log at DEBUG level; other builds log only errors.
            setLogLevel(if (isDebug) Log.DEBUG else Log.ERROR)
            setAppMarketIdentifier("playStore")
            // With auto start off, the caller must call startTracking after init for tracking to
            // begin.
            setAutoStartTrackingEnabled(false)
            setTrackInSessionLifeCycleEventEnabled(true)
            // Attribution results are only written to the log under the "KAMI" tag and are not
            // passed back to any caller.
            setOnAttributionResultReceiveListener { attribution ->
                Log.d("KAMI", attribution.toString())
            }

        }.build()

        // HbrwSDK.instance.mainActivity must already be set when init runs, because its
        // application is read here.
        Airbridge.init(HbrwSDK.instance.mainActivity.application, builder)
    }

    /**
     * Records a purchase as a single product of quantity 1, so the product price and totalValue
     * are the same; for example, price 4.99 in USD gives totalValue 4.99.
     */
    fun trackEventOrderComplete(transactionId: String, marketPid: String, price: Number, currency: String) {
        val attributes = SemanticAttributes().apply {
            this.transactionId = transactionId
            products = listOf(
                Product().apply {
                    id = marketPid
                    quantity = 1
                    this.currency = currency
                    this.price = price
                }
            )
            this.currency = currency
            totalValue = price
            isInAppPurchased = true
        }
        Airbridge.trackEvent(StandardEventCategory.ORDER_COMPLETED, null, null, null, null, attributes)
    }
    /**
     * Builds the same attributes as trackEventOrderComplete but sends them under the custom
     * category string "airbridge.subscribe".
     */
    fun trackEventSubscribe(transactionId: String, marketPid: String, price: Number, currency: String) {
        val attributes = SemanticAttributes().apply {
            this.transactionId = transactionId
            products = listOf(
                Product().apply {
                    id = marketPid
                    quantity = 1
                    this.currency = currency
                    this.price = price
                }
            )
            this.currency = currency
            totalValue = price
            isInAppPurchased = true
        }
        Airbridge.trackEvent("airbridge.subscribe", null, null, null, null, attributes)
    }
    fun trackEventViewProduct() {
        Airbridge.trackEvent(StandardEventCategory.PRODUCT_LIST_VIEW)
    }
    fun trackEventViewHome() {
        Airbridge.trackEvent(StandardEventCategory.HOME_VIEW)
    }
    fun trackEventSignUp() {
        Airbridge.trackEvent(StandardEventCategory.SIGN_UP)
    }
    fun trackEventSignIn() {
        Airbridge.trackEvent(StandardEventCategory.SIGN_IN)
    }
    fun trackEventSignOut() {
        Airbridge.trackEvent(StandardEventCategory.SIGN_OUT)
    }
    /**
     * The nullable properties and value go to Airbridge unchanged.
     */
    fun trackEvent(category: String, property1:String?, property2:String?, eventValue: Number?) {
        Airbridge.trackEvent(category, property1, property2, eventValue)
    }
    fun startTracking() {
        Airbridge.startTracking()
    }
    fun expireUser() {
        Airbridge.expireUser()
    }
    fun setDeviceAlias(key: String, value:String) {
        Airbridge.setDeviceAlias(key, value)
    }
    fun removeDeviceAlias(key: String) {
        Airbridge.removeDeviceAlias(key)
    }
    fun clearDeviceAlias() {
        Airbridge.clearDeviceAlias()
    }
    /**
     * Each user setter fetches Airbridge's current user again and changes it.
     */
    fun setUserId(userId: String) {
        Airbridge.getCurrentUser().setId(userId)
    }
    fun setUserEmail(email: String) {
        Airbridge.getCurrentUser().setEmail(email)
    }
    fun setUserPhone(phone: String) {
        Airbridge.getCurrentUser().setPhone(phone)
    }

    fun setUserAlias(key: String, value: String) {
        Airbridge.getCurrentUser().setAlias(key, value)
    }
    /**
     * These overloads keep the value's type (String, Long, Float or Boolean) when it goes to
     * Airbridge.
     */
    fun setUserAttribute(key: String, value:String) {
        Airbridge.getCurrentUser().setAttribute(key, value)
    }
    fun setUserAttribute(key: String, value:Long) {
        Airbridge.getCurrentUser().setAttribute(key, value)
    }
    fun setUserAttribute(key: String, value:Float) {
        Airbridge.getCurrentUser().setAttribute(key, value)
    }
    fun setUserAttribute(key: String, value:Boolean) {
        Airbridge.getCurrentUser().setAttribute(key, value)
    }
}
