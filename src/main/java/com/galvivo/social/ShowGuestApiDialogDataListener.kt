/*
 * Forwards dialog results to a wrapped listener, then closes the hosting Activity.
 */
package com.galvivo.social

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class ShowGuestApiDialogDataListener(private val listener: SocialHive.ShowHiveDialogDataListener,
                                     private val activity: Activity
                                     ) : SocialHive.ShowHiveDialogDataListener {
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        // The JSON is reshaped by SocialHiveImpl.getSocialDialogResultJson before forwarding.
        listener.onShowHiveDialogWithData(
                result,
                SocialHiveImpl.getSocialDialogResultJson(result, jsonData)
        )
        // Runs after the listener returns, for success and failure alike.
        activity.finish()
    }
}
