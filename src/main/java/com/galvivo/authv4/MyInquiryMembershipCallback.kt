package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * Receives the membership session fetched for showMyInquiry: on failure the listener gets the
 * result on the main looper; on success the user's inquiry list opens.
 */
internal class MyInquiryMembershipCallback(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowMyInquiryListener
) : (ResultAPI) -> Unit {
    override fun invoke(resultApi: ResultAPI) {
        if (resultApi.isFailure) {
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$resultApi")
                listener.onAuthV4ShowMyInquiry(resultApi)
            }
        } else {
            AuthV4Impl.internalShowMyInquiry(fApiName, listener)
        }
    }
}
