/*
 * Continues initializeSDKV1 after the agreement UI closes, running on AuthImpl's initialize
 * coroutine scope. It calls requestDidAndSendAgreement and chooses follow-up steps from its code.
 * Any exception ends initialize with a CommonUnknown failure. Unlike FirstAfterAgreementListener,
 * it finishes through the maintenance popup check instead of pgsLoginProc.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.launch

internal class SecondAfterAgreementListener : AuthImpl.AfterAgreementListener {

    override fun onAgreementUIFinish(resultCode : Int, isAgreementSuccess: Boolean) {
        AuthImpl.initializeScope.launch {
            LoggerImpl.i(Auth.TAG, "initializeSDKV1, AfterAgreementListener onAgreementUIFinish, resultCode : $resultCode, isAgreementSuccess : $isAgreementSuccess")
            try {
                val requestDidAndSendAgreementResult = AuthImpl.requestDidAndSendAgreement(isAgreementSuccess)
                // A code of 0 runs the maintenance check and then requestPromotionDownloadInfo. A
                // code of 1 runs the check alone, and any other code starts nothing further.
                if (requestDidAndSendAgreementResult == 0) {
                    AuthImpl.checkMaintenancePopupAndFinishInitialize()
                    AuthImpl.requestPromotionDownloadInfo()
                } else if (requestDidAndSendAgreementResult == 1) {
                    AuthImpl.checkMaintenancePopupAndFinishInitialize()
                }
            }
            catch (e : Exception) {
                // Failures are logged and fail initialize
                LoggerImpl.i(Auth.TAG, "initializeSDKV1, AfterAgreementListener onAgreementUIFinish failed : $e")
                AuthImpl.onInitializeFail(ResultAPI(-99, ResultAPI.Code.CommonUnknown, "[initializeSDKV1] $e"))
            }
        }
    }
}
