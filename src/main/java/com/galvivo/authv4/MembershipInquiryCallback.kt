package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * Receives the membership session fetched for showInquiry: on failure the listener gets the
 * result on the main looper; on success the inquiry opens.
 */
internal class MembershipInquiryCallback(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowInquiryListener
) : (ResultAPI) -> Unit {
    override fun invoke(resultApi: ResultAPI) {
        if (resultApi.isFailure) {
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$resultApi")
                listener.onAuthV4ShowInquiry(resultApi)
            }
        } else {
            AuthV4Impl.internalShowInquiry(fApiName, listener)
        }
    }
}
