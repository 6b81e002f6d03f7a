/*
 * Declares the promotion module contract: showing promotion, news, review, exit, offerwall and
 * custom-content views, and fetching banner, badge, view and app-invitation info. View operations
 * report through Promotion listeners. The newsV2 checks, processUri and setEngagementReady return
 * their results directly. additionalInfo is the only mutable property; offerwallState is
 * read-only.
 */
package com.galvivo.module.interfaces

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import java.util.ArrayList
import org.json.JSONObject
import callback.ResultListener

interface HivePromotion : HiveModule {
    override fun getHiveModuleName(): String
        = HiveModuleName.Promotion
    var additionalInfo: String
    val offerwallState: Promotion.OfferwallState

    fun showPromotion(
        promotionViewType: Promotion.PromotionViewType,
        isForced: Boolean,
        menu: String,
        listener: Promotion.PromotionViewListener
    )

    fun showOfferwall(listener: Promotion.PromotionViewListener)

    /**
     * giftPidList defaults to null, but listener follows it, so a caller who skips giftPidList
     * must pass listener by name.
     */
    fun showNews(
        menu: String,
        giftPidList: ArrayList<Int>? = null,
        listener: Promotion.PromotionViewListener
    )

    fun showReview(listener: Promotion.PromotionViewListener)

    fun showNativeReview()

    fun showExit(listener: Promotion.PromotionViewListener)

    fun showUAShare(
        inviteMessage: String,
        inviteLink: String,
        isIdentifier: Boolean,
        listener: Promotion.PromotionShareListener
    )

    fun getBannerInfo(
        campaignType: Promotion.PromotionCampaignType,
        bannerType: Promotion.PromotionBannerType,
        listener: Promotion.PromotionBannerInfoListener
    )

    /**
     * Takes the campaign and banner types as strings instead of the enums used by getBannerInfo.
     */
    fun getBannerInfoString(
        campaignType: String,
        bannerType: String,
        listener: Promotion.PromotionBannerInfoListener
    )

    fun getBadgeInfo(listener: Promotion.PromotionBadgeInfoListener)

    fun getViewInfo(
        promotionCustomType: Promotion.PromotionCustomType,
        contentKey: String,
        listener: Promotion.PromotionViewInfoListener
    )

    fun updatePromotionData()

    fun setAcquisitionAchieved()

    /**
     * @param parameterJson : 컴패니언 파라미터 JSON, listener : 결과콜백 리스너
     * @return 없음
     */
    fun requestCompanion(parameterJson : JSONObject, listener : ResultListener)

    fun newsV2ShowOfferwall() : Boolean

    fun newsV2IsShow() : Boolean

    fun newsV2Finish()

    fun setEngagementListener(listener: Promotion.EngagementListener)

    fun setEngagementReady(bEnabled: Boolean): ResultAPI

    fun processUri(uri: String): Boolean

    fun getAppInvitationData(listener: Promotion.AppInvitationDataListener)

    /**
     * A call that passes only a listener resolves to the one-argument overload above, since Kotlin
     * prefers the candidate that needs no default values.
     */
    fun getAppInvitationData(inviteUserInfo: String? = null, listener: Promotion.AppInvitationDataListener)

    fun getAppInvitationSenderInfo(listener: Promotion.AppInvitationSenderInfoListener)

    fun needDialogClosed(resultAPI: ResultAPI)

    /**
     * isHiveUiActivity defaults to false; listener comes after it, so it must be named whenever
     * that default is used.
     */
    fun showCustomContents(
        promotionCustomType: Promotion.PromotionCustomType,
        contentKey: String,
        isHiveUiActivity: Boolean = false,
        listener: Promotion.PromotionViewListener,
    )

    fun requestDownloadInfo(authType: String, isAgreementDetermineBaseAccount: Boolean = false)
}
