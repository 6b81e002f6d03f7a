/*
 * Hosts the login social dialog inside an activity lifecycle and reports its outcome to a
 * ShowPeppermintDialogListener. onCreate builds and shows the dialog. The dialog's own callback
 * tags the result with type "auth", delivers it, clears SocialHiveImpl.isAuthHubInProgress and
 * finishes the activity. onDestroy clears the same flag and reports a user-cancel result unless
 * isCalledFinish() returns true.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

import org.json.JSONObject

internal class AuthHubLifecycle(private val jsonData: JSONObject?,
                                private val listener: SocialHive.ShowPeppermintDialogListener) : OnActivityLifecycle(){
    /**
     * Set only in onCreate, so onBackPressed must not run before onCreate.
     */
    lateinit var socialDialog: SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        socialDialog = SocialDialog.loginHive(activity, SocialHiveImpl.isClear, object : SocialHive.ShowHiveDialogDataListener {
            override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                // Here jsonData is the callback's parameter, which shadows the constructor field.
                // A null value becomes an empty object so that "type" can still be added.
                var resultData = jsonData
                if (resultData == null) resultData = JSONObject()
                try {
                    resultData.put("type", "auth")
                }catch (e:Exception){
                    LoggerImpl.i("authHub, socialDialog onShowHiveDialogWithData(HIVE) exception : $e")
                }
                listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, resultData))
                SocialHiveImpl.isAuthHubInProgress = false
                activity.finish()
            }
        })
        // This is the constructor's data, and it reaches the dialog only when it is non-null.
        jsonData?.let {
            socialDialog.setAdditionalPostData(it)
        }
        socialDialog.show()
    }

    override fun onBackPressed(): Boolean {
        return socialDialog.onBackPressed()
    }

    override fun onDestroy(activity: Activity) {
        var resultJson = JSONObject()
        try {
            resultJson.put("type", "auth")
        }catch (e:Exception){
            LoggerImpl.i("authHub, socialDialog onShowHiveDialogWithData(HIVE) onDestroy exception : $e")
        }
        SocialHiveImpl.isAuthHubInProgress = false
        val result = ResultAPI(-6, ResultAPI.Code.SocialHIVESocialDialogClosed, "User Cancel")
        // The cancel result is sent only when isCalledFinish() returns false; the flag above is
        // cleared either way.
        if(!isCalledFinish()) listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result,resultJson))
        super.onDestroy(activity)
    }
}
