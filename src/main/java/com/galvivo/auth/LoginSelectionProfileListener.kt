/*
 * Builds the request for the account-selection web dialog once the profile lookup answers, then
 * shows that dialog in a Hive UI activity. onProfile combines the guest and official account data
 * with the first profile's identifier and the app id into one JSON body. It then needs
 * AuthImpl.recentSelectAccountUrl to be set by an earlier login. Any failure before the dialog
 * opens clears AuthImpl.isLoginInProgress and reports through AuthImpl.onLoginFinish as an ACCOUNT
 * login. After that, LoginCenterSelectCallback owns the result.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class LoginSelectionProfileListener (
    private val currentVidData: Map<String, Any?>,
    private val usedVidData: Map<String, Any?>,
    private val fApiName: String,
    private val listener: Auth.AuthLoginListener
) : SocialHive.ProfileListener {
    override fun onProfile(hiveProfileResult: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>?) {
        if (hiveProfileResult.isFailure) {
            AuthImpl.isLoginInProgress = false
            val errorResult = ResultAPI(-98, ResultAPI.Code.AuthNetworkErrorShowLoginSelection, "")
            AuthImpl.onLoginFinish(errorResult, Auth.LoginType.ACCOUNT, null, null, fApiName, listener)
            return
        }

        // target stays null when the list is null or empty; only the first profile is ever used.
        var target: String? = null
        if (profileList != null && profileList.size > 0) {
            target = profileList[0].identifier
        }

        val postJson = JSONObject()
        try {
            // If either map does not convert to a JSONObject, the cast throws and the catch below
            // ends the login.
            val guestAccount = Android.mapToJSON(currentVidData) as JSONObject
            val officialAccount = Android.mapToJSON(usedVidData) as JSONObject
            // With org.json, putting a null target removes "userid", so official_account then has
            // no userid entry.
            officialAccount.put("userid", target)

            postJson.put("ui_ver", 1)
            postJson.put("appid", ConfigurationImpl.appId)
            postJson.put("guest_account", guestAccount)
            postJson.put("official_account", officialAccount)
        } catch (e: Exception) {
            // The progress flag is cleared before reporting, so a later login attempt is not
            // blocked.
            AuthImpl.isLoginInProgress = false
            LoggerImpl.w(Auth.TAG, "[selectLogin] invalid post data")
            val errorResult = ResultAPI(-1, ResultAPI.Code.AuthJsonException,
                "[selectLogin] invalid post data")
            AuthImpl.onLoginFinish(errorResult, Auth.LoginType.ACCOUNT, null, null, fApiName, listener)
            return
        }

        val postData = postJson.toString()
        val selectUrl = AuthImpl.recentSelectAccountUrl
        if (selectUrl == null) {
            AuthImpl.isLoginInProgress = false
            val errorString = "[selectLogin] select web url is empty. Please try login first"
            LoggerImpl.w(Auth.TAG, errorString)
            val errorResult = ResultAPI(-1, ResultAPI.Code.AuthInvalidSelectedAccountURL, errorString)
            AuthImpl.onLoginFinish(errorResult, Auth.LoginType.ACCOUNT, null, null, fApiName, listener)
            return
        }

        // The dialog is built in onCreate because it needs the new activity as its context.
        HiveUiActivity.launch(HiveActivity.recentActivity, object : OnActivityLifecycle() {
            lateinit var dialog: LoginCenterSelectDialog
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                dialog = LoginCenterSelectDialog(
                    activity,
                    selectUrl,
                    postData,
                    LoginCenterSelectCallback(listener, fApiName, activity)
                )
                dialog.show()
            }

            override fun onDestroy(activity: Activity) {
                // Dismissing here keeps the dialog from outliving its destroyed activity when the
                // flow did not finish through isCalledFinish.
                if (!isCalledFinish) {
                    dialog.dismiss()
                }

                super.onDestroy(activity)
            }
        })
    }
}
