/*
 * Handles the referrer API result. On success it marks the referrer as sent in the properties
 * store and persists it. A failed response changes nothing.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.activeuser.Referrer

internal object ReferrerResponseHandler : (Referrer) -> Unit {
    override fun invoke(it: Referrer) {
        if (it.response.isSuccess) {
            LoggerImpl.i(tag = Auth.TAG, message = "[initialize] Call referrer API success")
            Property.INSTANCE.setValue("auth.is_sent_referrer", "true")
            // writeProperties follows setValue so the flag is persisted to storage, not just set
            // in memory.
            Property.INSTANCE.writeProperties()
        }
    }
}
