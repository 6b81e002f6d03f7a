/*
 * Bridges the promotion SDK to SdkBinderCallback. Each show and query method creates a fresh
 * listener per call to report its outcome, while engagement events go through one shared listener.
 * registerPromotionHandler installs that listener, and registerEngagementCallback stores the
 * callback that the END state of an EVENT or COUPON engagement completes once. When an IAP_PROMOTE
 * engagement ends, the listener checks the promoted purchase and then starts it, passing the event
 * parameters and this instance to the purchase listener.
 */
package com.veldevik.hive

import android.util.Log
import com.veldevik.SdkBinderCallback
import com.veldevik.hive.HbrwHiveHelper.Companion.mergeResultWithInfo
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4CheckPromotePurchaseListener
import com.galvivo.Promotion
import com.galvivo.Promotion.EngagementEventState
import com.galvivo.Promotion.EngagementEventType
import com.galvivo.Promotion.EngagementListener
import com.galvivo.Promotion.PromotionViewType
import com.galvivo.ResultAPI
import org.json.JSONObject

class HbrwHivePromotion {
    /**
     * Holds at most one pending engagement callback. Registering again replaces it, and it is
     * cleared after it fires, so each registration gets at most one reply. Because it is internal,
     * other classes in this module can reach it.
     */
    internal var engagementCallback: SdkBinderCallback? = null

    fun updatePromotionData()
    {
        Promotion.updatePromotionData()
    }

    fun registerEngagementCallback(sdkBinderCallback: SdkBinderCallback?){
        engagementCallback = sdkBinderCallback
    }

    fun setEngagementReady(isReady: Boolean) {
        Promotion.setEngagementReady(isReady)
    }

    fun registerPromotionHandler() {
        // Without this call, this class does not install the engagement handling below.
        Promotion.setEngagementListener(engagementListener)
    }

    fun showPromotionNews(isForce: Boolean, sdkBinderCallback: SdkBinderCallback) {
        Promotion.showPromotion(PromotionViewType.NEWS, isForce, HbrwHivePromotionViewListener(sdkBinderCallback))
    }

    fun showPromotionNotice(isForce: Boolean, sdkBinderCallback: SdkBinderCallback) {
        Promotion.showPromotion(PromotionViewType.NOTICE, isForce, HbrwHivePromotionViewListener(sdkBinderCallback))
    }

    fun showPromotionFullBanner(isForce: Boolean, sdkBinderCallback: SdkBinderCallback) {
        Promotion.showPromotion(PromotionViewType.BANNER, isForce, HbrwHivePromotionViewListener(sdkBinderCallback))
    }

    fun showPromotionTargetMenu(menu: String, sdkBinderCallback: SdkBinderCallback) {
        // Opens the news view at the given menu, passing null as the second argument.
        Promotion.showNews(menu, null, HbrwHivePromotionViewListener(sdkBinderCallback))
    }

    fun showInAppReviewPopup() {
        Promotion.showNativeReview()
    }

    fun showUAShare(inviteMsg: String?, inviteLink: String?, callback: SdkBinderCallback) {
        // Both strings are required. If either is null, the SDK is not called, and the callback
        // gets a "fail" tag with a fixed message instead of a JSON payload.
        if (inviteMsg != null && inviteLink != null) {
            Promotion.showUAShare(
                inviteMsg,
                inviteLink,
                HbrwHivePromotionShowUAShareListener(callback)
            )
        } else {
            callback.onFinish("fail", "parameter is null.")
        }
    }

    fun showExitPopup(sdkBinderCallback: SdkBinderCallback) {
        Promotion.showExit(HbrwHivePromotionViewListener(sdkBinderCallback))
    }

    fun getBadgeInfo(sdkBinderCallback: SdkBinderCallback) {
        Promotion.getBadgeInfo(HbrwHivePromotionGetBadgeInfoListener(sdkBinderCallback))
    }

    fun getAppInvitationSenderInfo(callback: SdkBinderCallback) {
        Promotion.getAppInvitationSenderInfo(
            HbrwHivePromotionGetAppInvitationSenderInfoListener(callback)
        )
    }

    fun getAppInvitationData(callback: SdkBinderCallback) {
        Promotion.getAppInvitationData(
            HbrwHivePromotionGetAppInvitationDataListener(callback)
        )
    }

    private val engagementListener: EngagementListener = object : EngagementListener {
        override fun onEngagement(
            result: ResultAPI,
            engagementEventType: EngagementEventType?,
            engagementEventState: EngagementEventState?,
            param: JSONObject?
        ) {
            Log.d("KAMI","engagementEventType : ${engagementEventType}")
            Log.d("KAMI","engagementEventState : ${engagementEventState}")

            // Only the END state of the three handled types does anything. Other states, other
            // types and a null type fall through without touching the callback.
            when (engagementEventType) {
                EngagementEventType.EVENT -> {
                    if (engagementEventState === EngagementEventState.END) {
                        // param may be null, in which case the payload carries only "result".
                        val resultObj = mergeResultWithInfo(result, param)
                        engagementCallback?.onFinish("event", resultObj.toString())
                        // Clearing after the reply makes the callback one-shot. A later END
                        // without a new registration is dropped by the ?. call.
                        engagementCallback = null
                    }
                }
                EngagementEventType.COUPON -> {
                    if (engagementEventState === EngagementEventState.END) {
                        val resultObj = mergeResultWithInfo(result, param)
                        engagementCallback?.onFinish("coupon", resultObj.toString())
                        engagementCallback = null
                    }
                }
                EngagementEventType.IAP_PROMOTE -> {
                    if (engagementEventState === EngagementEventState.END) {
                        // The engagement callback is not called on this path. checkPromotePurchase
                        // supplies the promoted product's market id, and a purchase starts only
                        // when that check succeeds, with the original event param and this
                        // instance handed to the purchase listener.
                        IAPV4.checkPromotePurchase(
                            object : IAPV4CheckPromotePurchaseListener {
                                override fun onIAPV4CheckPromotePurchase(
                                    result: ResultAPI,
                                    marketPid: String?
                                ) {
                                    if (result.isSuccess) {
                                        IAPV4.purchase(
                                            marketPid!!,
                                            null,
                                            HbrwHivePromotionPromotePurchaseListener(
                                                param,
                                                this@HbrwHivePromotion
                                            )
                                        )
                                    }
                                }
                            }
                        )
                    }
                }
                else -> {}
            }
        }
    }

}
