/*
 * Writes a debug log line saying whether an IncreaseCount reply succeeded.
 */
package com.galvivo.promotion

import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.IncreaseCount

object IncreaseCountLogger : (IncreaseCount) -> Unit {
    override fun invoke(it: IncreaseCount) {
        if (it.response.isSuccess) {
            LoggerImpl.d("[PromotionNetwork] increaseCount, success")
        } else {
            // On failure the response's string form is added to the message.
            LoggerImpl.d("[PromotionNetwork] increaseCount, failed : ${it.response}")
        }
    }
}
