/*
 * Wraps a caller's dialog listener. It reshapes the JSON with
 * SocialHiveImpl.getSocialDialogResultJson, hands the result and the reshaped JSON to the wrapped
 * listener, and then finishes the hosting activity.
 */
package com.galvivo.social

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class HiveSocialDialogListener(
    private val listener: SocialHive.ShowHiveDialogDataListener,
    private val activity: Activity,
) : SocialHive.ShowHiveDialogDataListener {

    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        val resultJson = SocialHiveImpl.getSocialDialogResultJson(result, jsonData)
        listener.onShowHiveDialogWithData(
            result,
            resultJson
        )
        activity.finish()
    }
}
