/*
 * Continues initialize after the agreement UI closes, running on AuthImpl's shared initialize
 * coroutine scope. It calls requestDidAndSendAgreement and picks the follow-up steps from the code
 * that comes back.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.launch

internal class FirstAfterAgreementListener : AuthImpl.AfterAgreementListener {

    override fun onAgreementUIFinish(resultCode : Int, isAgreementSuccess: Boolean) {
        AuthImpl.initializeScope.launch {
            LoggerImpl.i(Auth.TAG, "initialize, AfterAgreementListener onAgreementUIFinish, resultCode : $resultCode, isAgreementSuccess : $isAgreementSuccess")
            try {
                // A code of 0 runs pgsLoginProc and then requestPromotionDownloadInfo. A code of 1
                // runs only pgsLoginProc. Any other code matches no branch, so nothing more is
                // started and initialize is not failed here.
                when (AuthImpl.requestDidAndSendAgreement(isAgreementSuccess)) {
                    0 -> {
                        AuthImpl.pgsLoginProc()
                        AuthImpl.requestPromotionDownloadInfo()
                    }
                    1 -> AuthImpl.pgsLoginProc()
                }
            }
            catch (e : Exception) {
                // Failures are logged and fail initialize
                LoggerImpl.i(Auth.TAG, "initialize, AfterAgreementListener onAgreementUIFinish failed : $e")
                AuthImpl.onInitializeFail(ResultAPI(-99, ResultAPI.Code.CommonUnknown, "[initialize] $e"))
            }
        }
    }
}
