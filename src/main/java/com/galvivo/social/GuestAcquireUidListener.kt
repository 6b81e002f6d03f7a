/*
 * Tags a dialog's JSON as "guest/acquire_uid" and forwards the wrapped result to a Peppermint
 * dialog listener. It then clears SocialHiveImpl's shared auth-hub in-progress flag. A null
 * jsonData is forwarded untagged.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive

import org.json.JSONObject

internal class GuestAcquireUidListener(private val listener: SocialHive.ShowPeppermintDialogListener) : SocialHive.ShowHiveDialogDataListener {
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        jsonData?.let {
            try {
                // A failed put is only logged, so the listener below is still called.
                it.put("type", "guest/acquire_uid")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonData))
        SocialHiveImpl.isAuthHubInProgress = false
    }
}
