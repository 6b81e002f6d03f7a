/*
 * Turns a finished UaSenderInfo request into an AppInvitationSenderInfo by reading the JSON
 * response body, then hands both to the wrapped callback. The callback runs once per invocation.
 * An unsuccessful response gives a sender info with code -1, and so does any exception while
 * parsing.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.UaSenderInfo

internal class UaSenderInfoCallbackAdapter(private val callback: (UaSenderInfo, Promotion.AppInvitationSenderInfo) -> Unit) :
    (UaSenderInfo) -> Unit {
    override fun invoke(it: UaSenderInfo) {

        if (it.response.isSuccess) {
            var info: Promotion.AppInvitationSenderInfo
            try {
                // When a result object is present, sender_vid is read as well. The result_code key
                // is read on both branches, so if it is missing or not an int, the exception lands
                // in the catch and the code becomes -1.
                if (it.response.contentJSONObject.has("result")) {
                    info = Promotion.AppInvitationSenderInfo(
                        it.response.contentJSONObject.getInt("result_code"),
                        it.response.contentJSONObject.getJSONObject("result")
                            .getString("sender_vid")
                    )
                } else {
                    info = Promotion.AppInvitationSenderInfo(
                        it.response.contentJSONObject.getInt("result_code"),
                    )
                }
            } catch (e: Exception) {
                LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] uaSenderInfo Exception: $e")
                info = Promotion.AppInvitationSenderInfo(
                    -1,
                )
            }

            callback(it, info)
        } else {
            callback(it, Promotion.AppInvitationSenderInfo(-1))
        }

    }
}
