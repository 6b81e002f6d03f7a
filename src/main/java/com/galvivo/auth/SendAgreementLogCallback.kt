/*
 * Handles the agreement request response: success records agreement info for currentLoginVid, and
 * failure logs a warning. Either way currentLoginVid is cleared afterwards.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.activeuser.Agreement

object SendAgreementLogCallback : (Agreement) -> Unit {
    override fun invoke(agreement: Agreement) {
        if (agreement.response.isSuccess()) {
            AuthImpl.setAgreementVidInfo(AuthImpl.currentLoginVid)
        } else {
            LoggerImpl.w(Auth.TAG, "[Agreement] request failed : ${agreement.response.result}")
        }
        AuthImpl.currentLoginVid = ""
    }
}
