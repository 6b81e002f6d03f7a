/*
 * Hosts AdultConfirmView for the lifetime of an activity. onCreate builds the view with the player
 * info and a listener that logs the result, forwards it to the caller's listener and finishes the
 * activity. Back presses are handed to the view, and onDestroy dismisses the view only when the
 * activity was not ended through finish.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.auth.AdultConfirmView
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

/**
 * Shows the adult confirm view inside an activity and finishes the activity once the result arrives.
 */
internal class AdultConfirmLifecycle(
    private val localPlayerInfo: AuthV4.PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4AdultConfirmListener
) : OnActivityLifecycle() {
    /**
     * This is assigned in onCreate; a back press routed here before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var adultConfirmView: AdultConfirmView

    override fun onBackPressed(): Boolean {
        return adultConfirmView.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        adultConfirmView = AdultConfirmView(activity, localPlayerInfo,
            object : Auth.AuthAdultConfirmListener {
                override fun onAuthAdultConfirm(result: ResultAPI) {
                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
                    listener.onAuthV4AdultConfirm(result)
                    // The result is delivered before finish, so the caller hears it even while the
                    // activity is closing.
                    activity.finish()
                }
            })
        adultConfirmView.show()
    }

    override fun onDestroy(activity: Activity) {
        // When isCalledFinish() is false, such as a destroy not caused by the result callback, the
        // view is dismissed here before the base cleanup runs.
        if (isCalledFinish().not()) {
            adultConfirmView.dismiss()
        }
        super.onDestroy(activity)
    }
}
