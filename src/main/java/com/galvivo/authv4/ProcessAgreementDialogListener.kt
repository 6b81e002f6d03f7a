/*
 * Receives the agreement web view's outcome and turns it into the Boolean answer of the waiting
 * continuation. On finish, it parses the optional JS message to set the under-13 flag and the
 * hardware ID collection flags, then hands the agreement list to onAgreementUiResult. On deny, it
 * resumes with false and reports the failure. Both paths finish the hosting activity.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4AgreementView
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject
import kotlin.coroutines.resume

internal class ProcessAgreementDialogListener (
    private val cont: CancellableContinuation<Boolean>,
    private val activity: Activity,
) : AuthV4AgreementView.AuthV4AgreementDialogListener {

    override fun onAgreementFinish(
        agreementList: ArrayList<AuthV4Impl.Agreement>?,
        jsMessage: String?
    ) {
        try {
            // A blank message skips all settings. A malformed one is caught below and only logged,
            // so the agreement result is still delivered.
            if (!jsMessage.isNullOrBlank()) {
                val jo = JSONObject(jsMessage)
                LoggerImpl.iL(AuthV4.TAG, "[Setup. JS Interface] : \n${jo.toString(4)}")
                LoggerImpl.iR(AuthV4.TAG, "[Setup. JS Interface]")

                // Only the value 1 sets the flag; a missing key reads as 0 and never clears an
                // earlier true.
                if (jo.optInt("age_gate_u13") == 1) {
                    ConfigurationImpl.ageGateU13 = true
                }

                // JS Interface 에서 전달된 HW ID 수집 허용 여부 저장.
                Android.getHwIds().let {
                    // Each flag defaults to false when its key is absent.
                    it.put("androidId", jo.optBoolean("androidId", false))
                    it.put("imei", jo.optBoolean("imei", false))
                    it.put("advertisingId", jo.optBoolean("advertisingId", false))
                    it.put("isLimitAdTracking", jo.optBoolean("isLimitAdTracking", false))
                    it.put("vendorId", jo.optBoolean("vendorId", false))
                    it.put("deviceToken", jo.optBoolean("deviceToken", false))
                    it.put("deviceModel", jo.optBoolean("deviceModel", false))
                    it.put("mdn", jo.optBoolean("mdn", false))
                    it.put("mcc", jo.optBoolean("mcc", false))
                    it.put("mnc", jo.optBoolean("mnc", false))
                }
            }

        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "[Setup. JS Interface Exception] : $e")
        }

        AuthV4Impl.onAgreementUiResult(agreementList, cont)
        // 액티비티 종료.
        activity.finish()
    }

    override fun onAgreementDeny(resultAPI: ResultAPI?) {
        if (cont.isActive) {
            cont.resume(false)
        }
        AuthV4Impl.onAgreementFail(resultAPI ?: ResultAPI(ResultAPI.Code.AuthV4CancelDialog, null))
        activity.finish()
    }
}
