package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 본 동의 설정 요청
 * @return -> Agreement Flow 진행 or 기존 Flow 계속 유지
 */
internal suspend fun AuthImpl.requestDidAndSendAgreement(_isAgreementSuccess: Boolean): Int {
    LoggerImpl.i(Auth.TAG,"requestDidAndSendAgreement")
    return suspendCancellableCoroutine { coroutine ->

        var isAgreementSuccess = _isAgreementSuccess

        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.AGREEMENT_POPUP)

        // 1. 동의 설정 팝업 노출
        //  - 동의 설정하기 요청 실패 or 기존 흐름 유지
        AuthImpl.userAgreeListener?.onUserAgreeResult(0)

        // 2. 동의 설정하기 완료 상태 체크
        //  - isAgreementSuccess false라면 선밀동 기준 false
        //  - 선밀동 아닌 케이스는 true 설정
        if (ConfigurationImpl.exitEventEnabled
            && !isAgreementSuccess) {

            AuthImpl.memoryReset()
            AuthImpl.onInitializeFail(
                ResultAPI(
                    -17,
                    ResultAPI.Code.AuthAgreementFail_DoExit,
                    ""
                )
            )
            // Returns -99 once initialization failure has been reported, so the caller ends the
            // flow. The listener above has already been told 0.
            coroutine.resume(-99)
            return@suspendCancellableCoroutine
        }

        AuthVerifier.verifier {
            // 3. 이미 동의 완료 또는 보류 상태면 1로 완료
            val agreementLogValue = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_LOG_PROPERTY)
            // A stored completed or hold state returns 1 with no network request.
            if (agreementLogValue == AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED
                || agreementLogValue == AuthKeys.AGREEMENT_LOG_VALUE_HOLD) {
                coroutine.resume(1)
                return@verifier
            }

            // 4. 동의 설정 하기 조회 호출
            AuthNetwork.ActiveUser.agreement().request {

                if (it.response.isSuccess) {
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_PRIVACY_STATE, AuthKeys.AGREEMENT_PRIVACY_VALUE_COMPLETED)
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_LOG_PROPERTY, AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED)
                    // Both keys are saved together, so step 3 skips the request on the next run.
                    Property.INSTANCE.writeProperties()
                }
                // Always resumes with 0, whether or not the request succeeded. Only a success
                // stores the completed state.
                coroutine.resume(0)
            }
        }

    }
}
