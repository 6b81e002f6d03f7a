/*
 * Reports the end of the my-inquiry dialog and finishes the activity that hosted it.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4SocialView
import com.galvivo.logger.LoggerImpl

class MyInquiryDismissListener(private val fApiName: String,
                               private val listener: AuthV4.AuthV4ShowMyInquiryListener,
                               private val activity: Activity) : AuthV4SocialView.DismissListener {
    override fun onDismiss(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        // A new ResultAPI is passed on instead of the dismiss result, which is only logged.
        listener.onAuthV4ShowMyInquiry(ResultAPI())
        activity.finish()
    }
}
