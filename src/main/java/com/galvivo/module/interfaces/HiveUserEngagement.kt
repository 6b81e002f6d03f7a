/*
 * Declares the user engagement module contract: URI processing, coupon consumption, and listener
 * callbacks typed by EventType and EventState. InterworkApi ties path strings to a target area
 * through a lookup table. The table is built once in its companion object and is keyed by path and
 * by InterworkTarget. The module name and an empty version map are supplied by default.
 */
package com.galvivo.module.interfaces

import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import java.util.HashMap
import org.json.JSONObject

interface HiveUserEngagement : HiveModule {
    override fun getHiveModuleName(): String
        = HiveModuleName.UserEngagement
    override fun getVersionInfo(): Map<String, String>
        = HashMap<String, String>()
    val isRunningHandleEvent: Boolean
    fun isReadyToProcess(): Boolean
    fun appendEventQueryParameters(jsonObject: JSONObject): JSONObject
    fun processUri(uri: String): Boolean
    fun isEventValid(eventUrl: String): Boolean

    fun setEngagementReady(isReady: Boolean): ResultAPI
    fun setEngagementListener(listener: UserEngagementListener)
    /**
     * additionalInfo defaults to an empty string; listener comes after it and must be named when
     * that default is used.
     */
    fun consumeCoupon(couponCode: String, additionalInfo: String = "", listener: CouponListener)

    interface UserEngagementListener {
        fun onEngagement(result: ResultAPI, eventType: EventType, eventState: EventState, param: JSONObject)
    }

    interface CouponListener {
        fun onCouponConsume(result: ResultAPI, resultCode: Int, resultMessage: String)
    }

    enum class EventType {
        EVENT_TYPE,
        PROMOTION_VIEW,
        OFFERWALL_VIEW,
        USERACQUISTION,
        COUPON,
        AUTH_LOGIN_VIEW,
        SOCIAL_INQUIRY_VIEW,
        SOCIAL_MYINQUIRY_VIEW,
        SOCIAL_PROFILE_VIEW,
        EVENT,
        IAP_UPDATED,
        IAP_PURCHASE,
        IAP_PROMOTE,
        COMPANION,
        COMMUNITY_VIEW,
    }

    enum class EventState {
        BEGIN,
        FINISH,
        START,
        END
    }

    /**
     * Each constant pairs a path string with the InterworkTarget it belongs to; several paths
     * share a target.
     */
    enum class InterworkApi(val value: String, val interworkTarget: InterworkTarget) {
        AUTHLOGIN("/authlogin", InterworkTarget.AUTH),
        SOCIALINQUIRY("/socialinquiry", InterworkTarget.SOCIAL),
        SOCIALINQUERY("/socialinquery", InterworkTarget.SOCIAL),
        SOCIALMYINQUIRY("/socialmyinquiry", InterworkTarget.SOCIAL),
        SOCIALPROFILE("/socialprofile", InterworkTarget.SOCIAL),
        COMMUNITYSHOW("/communityshow", InterworkTarget.SOCIAL),
        SOCIALCOMMUNITY("/social/community", InterworkTarget.SOCIAL),
        PROMOTIONSHOW("/promotionshow", InterworkTarget.PROMOTION),
        OFFERWALLSHOW("/offerwallshow", InterworkTarget.PROMOTION),
        PROMOTIONOFFERWALL("/promotionofferwall", InterworkTarget.PROMOTION),
        PROMOTIONCOUPON("/promotioncoupon", InterworkTarget.USERENGAGEMENT),
        IAPUPDATED("/iapupdated", InterworkTarget.IAP),
        IAPPURCHASE("/iappurchase", InterworkTarget.IAP),
        IAPPROMOTE("/iappromote", InterworkTarget.IAP),
        PROMOTIONCOMPANION("/promotion/companion", InterworkTarget.PROMOTION),;

        companion object {

            // Keyed by both the path value and the target
            private val map = HashMap<Any, InterworkApi>()

            init {
                // Target keys are overwritten as the loop runs, so each target ends up mapped to
                // its last declared constant: SOCIAL gives SOCIALCOMMUNITY, PROMOTION gives
                // PROMOTIONCOMPANION and IAP gives IAPPROMOTE.
                for (type in values()) {
                    map[type.value] = type
                    map[type.interworkTarget] = type
                }
            }

            /**
             * A key that starts with a slash has every slash removed and is retried with one
             * leading slash; otherwise the exact key is used. For example, "//iapupdated" becomes
             * "/iapupdated" and finds IAPUPDATED. "/promotion/companion" becomes
             * "/promotioncompanion", misses, and is then found by its exact key. A key without a
             * leading slash such as "iapupdated" gives null.
             */
            fun getInterworkApi(key: String): InterworkApi? {
                var str = key
                if (str.startsWith("/")) {
                    str = str.replace("/".toRegex(), "")
                    if (map.containsKey("/$str")) {
                        return map["/$str"]
                    }
                }
                return map[key]
            }

            /**
             * Returns the last constant declared for the target, as the init loop leaves it; GAME
             * has no constant, so it gives null.
             */
            fun getInterworkApi(target: InterworkTarget): InterworkApi? {
                return map[target]
            }
        }
    }

    enum class InterworkTarget(val value: String) {
        AUTH("/auth"),
        SOCIAL("/social"),
        PROMOTION("/promotion"),
        USERENGAGEMENT("/userengagement"),
        GAME("/game"),
        IAP("/iap");
    }
}
