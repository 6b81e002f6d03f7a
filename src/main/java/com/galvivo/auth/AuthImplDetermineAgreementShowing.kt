/*
 * Decides from a get-agreement response whether the terms agreement screen should run, and returns
 * a Triple of a result code, the same response object (sometimes modified in place), and a Boolean
 * flag. Both initialize flows call it right after requestGetAgreement and pass the Triple straight
 * to showAgreement. Every branch resumes the continuation synchronously, exactly once, before the
 * block returns. Along the way it may change AuthImpl state (agreementShowValue,
 * checkedAgreementVersion), push settings through PushImpl.onAgreement, or clear the agreement log
 * property.
 */
package com.galvivo.auth

import android.net.Uri
import com.galvivo.Auth
import com.galvivo.Push
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.StringUtil
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.activeuser.GetAgreement
import com.galvivo.push.PushImpl
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume

internal suspend fun AuthImpl.determineAgreementShowing(response: GetAgreement.GetAgreementResponse?): Triple<Int?, GetAgreement.GetAgreementResponse?, Boolean> = coroutineScope {
    LoggerImpl.i(tag = Auth.TAG, message = "[determinAgreementShowing (initialize flow 4). 약관 노출 여부 판단]")
    // 결과 코드: 0 진행, 1 건너뜀, 2 실패
    suspendCancellableCoroutine<Triple<Int?, GetAgreement.GetAgreementResponse?, Boolean>> { continuation ->
        // 응답이 없으면 실패(2)로 재개
        if (response != null) {
            // This is stored before the errno check, so it is recorded even when the server
            // reports an error.
            agreementShowValue = response.agreement_show // 약관 노출체크
            if (response.errno == 0) {
                // This branch runs only when both show flags are zero. Otherwise control goes to
                // the member-version checks further down.
                if (response.agreement_show == 0 && response.agreement_ex_show == 0) {
                    LoggerImpl.i(tag = Auth.TAG, message = "processAgreement, case 2")
                    // 약관 푸시 처리 (푸시 수신동의)
                    if (!response.agreement_scheme.isNullOrBlank()) {
                        // Any parse failure in this block is logged and swallowed, so a bad scheme
                        // never stops the function from resuming.
                        try {
                            // Base64 및 URL 인코딩된 텍스트 디코딩
                            val encodedString = Uri.parse(response.agreement_scheme).getQueryParameter("agreement") ?: throw Exception("agreement is null")
                            // A null decode result is treated as a failure and thrown as well.
                            val base64Data = with(StringUtil) { encodedString.toByteArray().toBase64Decode() } ?: throw Exception("agreement is null")
                            val decodedString = JSONObject(String(base64Data))
                            val rootObject = decodedString.optJSONObject("item")
                            // 푸시 설정 여부 동기화
                            if (rootObject != null && rootObject.has("push")) {
                                val remotePush = rootObject.optBoolean("push", false)
                                val nightPush = rootObject.optBoolean("night_push", false)
                                PushImpl.onAgreement(false, Push.RemotePush(remotePush, nightPush))
                            }
                        } catch (e: Exception) {
                            LoggerImpl.w(tag = Auth.TAG, message = "[initialize 3. processAgreement] agreement_scheme parsing failed. - $e")
                        }
                    }
                    // In this branch the version is zeroed on the response before it is handed
                    // back.
                    response.agreement_version = 0
                    if (response.agreement_ex_show == 1 && !response.agreement_ex_url.isNullOrBlank()) {
                        LoggerImpl.i(tag = Auth.TAG, message = "processAgreement, case 2-1")
                        // When an extra agreement URL exists, the main URL is blanked and the
                        // result is proceed (0) with the flag true.
                        response.agreement_url = ""
                        continuation.resume(Triple(0, response, true))
                    } else {
                        // 약관 미노출 (무시)
                        LoggerImpl.i(tag = Auth.TAG, message = "processAgreement, case 2-2 (IGNORE SHOW AGREE)")
                        continuation.resume(Triple(1, response, true))
                    }
                } else {
                    LoggerImpl.i(tag = Auth.TAG, message = "processAgreement, case 1")
                    // If the member has already checked the agreement, the stored per-country
                    // version decides the outcome. If not, the server version is taken as-is.
                    if (isCheckedAgreement()) {
                        LoggerImpl.i(tag = Auth.TAG, message = "processAgreement, case 1-1")
                        val memberAgreementVersion = getAgreementVersionWithCountry(ConfigurationImpl.getHiveCountry())
                        // A stored version of -1 skips the version comparison and goes straight to
                        // the extra-URL check.
                        if (memberAgreementVersion != -1) {
                            // Example: server version 3 with stored version 2 gives 3 > 2, so
                            // checkedAgreementVersion becomes 3 and the result is (0, response,
                            // false). Equal versions fall through to the extra-URL check.
                            if (response.agreement_version > memberAgreementVersion) {
                                LoggerImpl.i(tag = Auth.TAG, message = "processAgreement, case 1-1-1-1")
                                checkedAgreementVersion = response.agreement_version
                                continuation.resume(Triple(0, response, false))
                            } else {
                                if (response.agreement_ex_show == 1 && !response.agreement_ex_url.isNullOrBlank()) {
                                    LoggerImpl.i(tag = Auth.TAG, message = "processAgreement, case 1-1-1-2-1")
                                    response.agreement_url = ""
                                    continuation.resume(Triple(0, response, true))
                                } else {
                                    LoggerImpl.i(tag = Auth.TAG, message = "processAgreement, case 1-1-1-2-2")
                                    continuation.resume(Triple(1, response, false))
                                }
                            }
                        } else {
                            if (response.agreement_ex_show == 1 && !response.agreement_ex_url.isNullOrBlank()) {
                                LoggerImpl.i(tag = Auth.TAG, message = "processAgreement, case 1-1-2-1")
                                response.agreement_url = ""
                                continuation.resume(Triple(0, response, true))
                            } else {
                                LoggerImpl.i(tag = Auth.TAG, message = "processAgreement, case 1-1-2-2")
                                // Only this no-stored-version skip path clears the agreement log
                                // property to an empty string.
                                Property.INSTANCE.setValue(AuthKeys.AGREEMENT_LOG_PROPERTY, "")
                                continuation.resume(Triple(1, response, true))
                            }
                        }
                    } else {
                        LoggerImpl.i(tag = Auth.TAG, message = "processAgreement, case 1-2")
                        // The server version is recorded before proceeding, so the caller sees
                        // which version is being shown.
                        checkedAgreementVersion = response.agreement_version
                        continuation.resume(Triple(0, response, false))
                    }
                }
            } else {
                // fail
                LoggerImpl.i(tag = Auth.TAG, message = "processAgreement, error (get_agreement response)")
                // A nonzero errno still returns the response alongside failure code 2.
                continuation.resume(Triple(2, response, false))
            }
        } else {
            // A null response gives (2, null, false).
            continuation.resume(Triple(2, null, false))
        }
    }
}
