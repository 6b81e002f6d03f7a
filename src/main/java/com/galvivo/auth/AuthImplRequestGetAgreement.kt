/*
 * Suspends until the active-user get-agreement request calls back, then logs the SDK_BEGIN funnel
 * step, saves a non-blank review URL to Property and writes properties, and returns the response.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 약관 정보 요청
 */
internal suspend fun requestGetAgreement(): com.galvivo.protocol.activeuser.GetAgreement.GetAgreementResponse {
    LoggerImpl.i(Auth.TAG,"[requestGetAgreement (initialize flow 3). 약관 정보 요청]")
    return suspendCancellableCoroutine { coroutine ->
        AuthNetwork.ActiveUser.getAgreement().request {

            AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.SDK_BEGIN)

            // 약관 정보 업데이트
            if (!it.response.agreement_review_url.isBlank()) {
                Property.INSTANCE.setValue(AuthKeys.AGREEMENT_REVIEW_URL, it.response.agreement_review_url)
                Property.INSTANCE.writeProperties()
            }
            // Resumes with the response without checking success; a blank URL leaves any stored
            // review URL unchanged.
            coroutine.resume(it.response)
        }
    }
}
