/*
 * Turns a finished UaUser request into AppInvitationData, built from the entire response JSON
 * serialized to text, then passes both to the wrapped callback. A failed response, or an exception
 * while building the data, gives null instead.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.UaUser

internal class UaUserCallbackAdapter(private val callback: (UaUser, Promotion.AppInvitationData?) -> Unit) :
    (UaUser) -> Unit {
    override fun invoke(it: UaUser) {
        var info: Promotion.AppInvitationData? = null
        if (it.response.isSuccess) {
            try {
                val url = it.response.contentJSONObject.toString()
                info = Promotion.AppInvitationData(url)
            } catch (e: Exception) {
                e.printStackTrace()
                LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] uaUser Exception: $e")
            }

            callback(it, info)
        } else {
            callback(it, null)
        }
    }
}
