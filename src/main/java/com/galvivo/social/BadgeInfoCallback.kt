/*
 * Adapts a badge response to a SocialBadgeListener. On success the result and badge pass through
 * unchanged; otherwise the listener gets a GetBadgeInfo failure code with an empty message and a
 * null badge.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.MessageNotiCount

class BadgeInfoCallback(private val listener: SocialHive.SocialBadgeListener) :
    (ResultAPI, MessageNotiCount, SocialHive.SocialBadge) -> Unit {
    override fun invoke(
        resultApi: ResultAPI,
        messageNotiCount: MessageNotiCount,
        badge: SocialHive.SocialBadge,
    ) {
        if (resultApi.isSuccess) {
            listener.onSocialBadge(resultApi, badge)
        } else {
            listener.onSocialBadge(
                ResultAPI(ResultAPI.Code.SocialHIVEResponseFailGetBadgeInfo, ""),
                null
            )
        }
    }
}
