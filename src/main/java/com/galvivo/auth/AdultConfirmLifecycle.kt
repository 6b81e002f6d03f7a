/*
 * Hosts an adult confirmation view inside an activity lifecycle. On create it builds and shows the
 * view. The view's result is logged, passed to the caller's listener, and then the host activity
 * is finished. On destroy the view is dismissed only when finish has not been called, and back
 * presses go to the view.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

/*
 * Shows the adult confirm view and passes its result to the listener
 */
internal class AdultConfirmLifecycle(private val fApiName: String, private val listener: Auth.AuthAdultConfirmListener) : OnActivityLifecycle() {
    lateinit var adultConfirmView : AdultConfirmView

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        adultConfirmView = AdultConfirmView(activity, object : Auth.AuthAdultConfirmListener {
            override fun onAuthAdultConfirm(result: ResultAPI) {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
                listener.onAuthAdultConfirm(result)
                // Finishing comes after the listener call, so the caller gets the result before
                // the host activity closes.
                activity.finish()
            }
        })

        adultConfirmView.show()
    }

    override fun onDestroy(activity: Activity) {
        if(!isCalledFinish()){
            adultConfirmView.dismiss()
        }

        super.onDestroy(activity)
    }

    override fun onBackPressed(): Boolean {
        return adultConfirmView.onBackPressed()
    }

}
