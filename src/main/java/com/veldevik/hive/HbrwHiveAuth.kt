/*
 * Connects an authentication SDK to callers through SdkBinderCallback. Most public methods hand a
 * listener to an AuthV4 call and later report onFinish with "success" or "fail" and a payload. The
 * others read player state right away and return a Boolean or a JSON string. Sign-in is a chain:
 * signIn runs setup, then requestImplicitSignIn, which on certain failure codes passes the same
 * callback on to requestTargetProviderSignIn, requestExplicitSignIn or showConflict, and the step
 * that ends the chain makes the final onFinish call. The class keeps no state of its own.
 */
package com.veldevik.hive

import android.util.Log
import com.veldevik.SdkBinderCallback
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HbrwHiveAuth {
    /**
     * The two callbacks have different roles. onSuccess only learns that setup succeeded, and it
     * fires right after the implicit sign-in starts, before that sign-in returns.
     * sdkBinderCallback gets either the setup failure JSON or, later, the final sign-in outcome.
     * The isAutoSignIn, did and providerTypeList values are ignored.
     */
    fun signIn(sdkBinderCallback: SdkBinderCallback, onSuccess: SdkBinderCallback) {
        val authV4SetupListener = object : AuthV4.AuthV4SetupListener {
            override fun onAuthV4Setup(
                result: ResultAPI,
                isAutoSignIn: Boolean,
                did: String?,
                providerTypeList: java.util.ArrayList<AuthV4.ProviderType>?
            ) {
                if (result.isSuccess()) {
                    requestImplicitSignIn(sdkBinderCallback)
                    onSuccess.onFinish("success", "")
                } else {
                    sdkBinderCallback.onFinish("fail", result.toJson().toString())
                }
            }
        }
        AuthV4.setup(authV4SetupListener)
    }

    /**
     * Each maintenance entry is turned into JSON through toJSON. A null list stays null rather
     * than becoming an empty array, and it is merged with the result. The same payload goes out on
     * success and on failure; only the status string differs.
     */
    fun checkMaintenance(isHiveUI: Boolean, sdkBinderCallback: SdkBinderCallback) {
        val authV4CheckMaintenanceListener = object : AuthV4.AuthV4MaintenanceListener {
            override fun onAuthV4Maintenance(
                result: ResultAPI, maintenanceInfo: java.util.ArrayList<AuthV4.AuthV4MaintenanceInfo>?
            ) {
                val jsonArray = maintenanceInfo?.let { it -> JSONArray(it.map { info -> info.toJSON() }) }
                val resultJson = HbrwHiveHelper.mergeResultWithInfo(result, jsonArray)
                if (result.isSuccess()) {
                    sdkBinderCallback.onFinish("success", resultJson.toString())
                } else {
                    sdkBinderCallback.onFinish("fail", resultJson.toString())
                }
            }
        }

        AuthV4.checkMaintenance(isHiveUI, authV4CheckMaintenanceListener)
    }

    /**
     * Works the same way and sends the same payload shape as checkMaintenance. Its listener is an
     * AuthV4MaintenanceListener, so blacklist entries arrive as AuthV4MaintenanceInfo items.
     */
    fun checkBlacklist(isHiveUI: Boolean, sdkBinderCallback: SdkBinderCallback) {
        val authV4CheckBlacklistListener = object : AuthV4.AuthV4MaintenanceListener {
            override fun onAuthV4Maintenance(
                result: ResultAPI, maintenanceInfo: java.util.ArrayList<AuthV4.AuthV4MaintenanceInfo>?
            ) {
                val jsonArray = maintenanceInfo?.let { it -> JSONArray(it.map { info -> info.toJSON() }) }

                val resultJson = HbrwHiveHelper.mergeResultWithInfo(result, jsonArray)
                if (result.isSuccess()) {
                    sdkBinderCallback.onFinish("success", resultJson.toString())
                } else {
                    sdkBinderCallback.onFinish("fail", resultJson.toString())
                }
            }
        }

        AuthV4.checkBlacklist(isHiveUI, authV4CheckBlacklistListener)
    }

    /**
     * showInquiry, showMyInquiry, showChatbotInquiry and showTerms follow one pattern: open an SDK
     * screen, then report the result, converted by HbrwHiveHelper.convertResultApiToJson, with
     * "success" or "fail".
     */
    fun showInquiry(sdkBinderCallback: SdkBinderCallback) {
        AuthV4.showInquiry(object : AuthV4.AuthV4ShowInquiryListener {
            override fun onAuthV4ShowInquiry(result: ResultAPI) {
                val resultJson = HbrwHiveHelper.convertResultApiToJson(result)
                if (result.isSuccess()) {
                    sdkBinderCallback.onFinish("success", resultJson.toString())
                } else {
                    sdkBinderCallback.onFinish("fail", resultJson.toString())
                }
            }
        })
    }

    fun showMyInquiry(sdkBinderCallback: SdkBinderCallback) {
        AuthV4.showMyInquiry(object : AuthV4.AuthV4ShowMyInquiryListener {
            override fun onAuthV4ShowMyInquiry(result: ResultAPI) {
                val resultJson = HbrwHiveHelper.convertResultApiToJson(result)
                if (result.isSuccess()) {
                    sdkBinderCallback.onFinish("success", resultJson.toString())
                } else {
                    sdkBinderCallback.onFinish("fail", resultJson.toString())
                }
            }
        })
    }

    fun showChatbotInquiry(sdkBinderCallback: SdkBinderCallback) {
        // The first argument is a fixed JSON string with a single init_path field; it does not
        // depend on any input.
        AuthV4.showChatbotInquiry(
            "{ \"init_path\":\"hive_sdk_api\" }",
            object : AuthV4.AuthV4ShowChatbotInquiryListener {
                override fun onAuthV4ShowChatbotInquiry(result: ResultAPI) {
                    val resultJson = HbrwHiveHelper.convertResultApiToJson(result)
                    if (result.isSuccess()) {
                        sdkBinderCallback.onFinish("success", resultJson.toString())
                    } else {
                        sdkBinderCallback.onFinish("fail", resultJson.toString())
                    }
                }
            })
    }

    fun showTerms(sdkBinderCallback: SdkBinderCallback) {
        AuthV4.showTerms(object : AuthV4.AuthV4ShowTermsListener {
            override fun onAuthV4ShowTerms(result: ResultAPI) {
                val resultJson = HbrwHiveHelper.convertResultApiToJson(result)
                if (result.isSuccess()) {
                    sdkBinderCallback.onFinish("success", resultJson.toString())
                } else {
                    sdkBinderCallback.onFinish("fail", resultJson.toString())
                }
            }
        })
    }

    /**
     * A signed-in player whose provider map is empty counts as a guest. With no player info the
     * method returns false, so false means either not a guest or not signed in.
     */
    fun checkGuestAccount(): Boolean {
        val playerInfo = AuthV4.getPlayerInfo()
        return playerInfo?.let { it.providerInfoData.isEmpty() } ?: false
    }

    /**
     * Returns false early if the string names no known ProviderType, if there is no player info,
     * or if the provider map is null. Otherwise it returns true only when that type is a key in
     * the map.
     */
    fun checkProviderConnected(providerType: String): Boolean {
        val pType = AuthV4.ProviderType.getProviderType(providerType) ?: return false
        val playerInfo = AuthV4.getPlayerInfo() ?: return false

        return playerInfo.providerInfoData?.containsKey(pType) ?: return false
    }

    /**
     * Reports sign-out with the same result/info payload as the sign-in paths. When the SDK gives
     * no player info, only the result key is present.
     */
    fun requestSignOut(sdkBinderCallback: SdkBinderCallback) {
        AuthV4.Helper.signOut(object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                val resultJson: JSONObject? = mergeResultWithPlayerInfo(result, playerInfo)
                if (result.isSuccess()) {
                    sdkBinderCallback.onFinish("success", resultJson.toString())
                } else {
                    sdkBinderCallback.onFinish("fail", resultJson.toString())
                }
            }
        })
    }

    /**
     * Each connected provider's info object becomes one element of a JSON array, in the map's
     * value order. Two connected providers give a two-element array.
     */
    fun getConnectedProviderList(): String {
        val playerInfo = AuthV4.getPlayerInfo()
        if (playerInfo != null) {
            val providerInfoMap = playerInfo.providerInfoData
            val jsonArr = JSONArray()
            for (providerInfo in providerInfoMap.values) {
                jsonArr.put(providerInfo.toJSON())
            }
            return jsonArr.toString()
        }
        // With no player info the method returns an empty JSON object, not an empty array. The
        // text is therefore an array when signed in and an object otherwise.
        return "{}"
    }

    /**
     * Each provider type from AuthV4.getIdpList is written as its value into a JSON array; an
     * empty list gives "[]".
     */
    fun getSupportedProviders(): String {
        val providerTypes = AuthV4.getIdpList()
        val jsonArr = JSONArray()
        for (provider in providerTypes) {
            jsonArr.put(provider.value)
        }
        return jsonArr.toString()
    }

    /**
     * Builds the payload for every listener here that receives a PlayerInfo: result JSON under
     * "result", and player JSON plus "appid" from Configuration.appId under "info". A null input
     * drops its key, so two nulls give {}. On a JSONException it returns null, and the callers
     * then send the text "null" because they call toString on the nullable value.
     */
    private fun mergeResultWithPlayerInfo(
        result: ResultAPI?, playerInfo: AuthV4.PlayerInfo?
    ): JSONObject? {
        val jsonObject = JSONObject()
        try {
            result?.toJson()?.let {
                jsonObject.put("result", it)
            }
            playerInfo?.let {
                val infoObj = it.toJSON()
                infoObj.put("appid", Configuration.appId)
                jsonObject.put("info", infoObj)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
        return jsonObject
    }

    /**
     * Signs in with one fixed provider type and reports the outcome directly. It does not branch
     * on failure codes, so a failure here ends the chain.
     */
    private fun requestTargetProviderSignIn(
        providerType: AuthV4.ProviderType, sdkBinderCallback: SdkBinderCallback
    ) {
        AuthV4.signIn(providerType, object : AuthV4.AuthV4SignInListener {
            override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                val resultJson: JSONObject? =
                    mergeResultWithPlayerInfo(result = result, playerInfo = playerInfo)
                if (result.isSuccess()) {
                    sdkBinderCallback.onFinish("success", resultJson.toString())
                } else {
                    sdkBinderCallback.onFinish("fail", resultJson.toString())
                }
            }
        })
    }

    /**
     * First step after a successful setup. A success is reported as is. A result that needs exit
     * sends the bare string "exit" instead of JSON. The listed failure codes pass the callback to
     * another flow, which then makes the final onFinish call.
     */
    private fun requestImplicitSignIn(sdkBinderCallback: SdkBinderCallback) {
        Log.d("HiveAuth", "requestImplicitSignIn")
        Log.d("HiveAuth", "onAuthV4Helper")
        val authV4HelperListener = object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                val resultJson: JSONObject? =
                    mergeResultWithPlayerInfo(result = result, playerInfo = playerInfo)
                if (result.isSuccess()) {
                    sdkBinderCallback.onFinish("success", resultJson.toString())
                } else if (result.needExit()) {
                    sdkBinderCallback.onFinish("fail", "exit")
                } else {
                    // Depending on the failure code, retry with another sign-in flow
                    when (result.code) {
                        ResultAPI.Code.AuthV4GoogleResponseFailLogin -> {
                            requestTargetProviderSignIn(
                                AuthV4.ProviderType.GOOGLE, sdkBinderCallback
                            )
                        }

                        // An existing session and an already authorized state both retry with
                        // ProviderType.AUTO.
                        ResultAPI.Code.AuthV4SessionExist -> {
                            requestTargetProviderSignIn(
                                AuthV4.ProviderType.AUTO, sdkBinderCallback
                            )
                        }

                        ResultAPI.Code.AuthV4AlreadyAuthorized -> {
                            requestTargetProviderSignIn(
                                AuthV4.ProviderType.AUTO, sdkBinderCallback
                            )
                        }

                        // Opens the conflict screen using the playerInfo from this result; the
                        // conflict listener then reports the outcome.
                        ResultAPI.Code.AuthV4ConflictPlayer -> {
                            showConflict(playerInfo, sdkBinderCallback)
                        }

                        // Falls back to requestExplicitSignIn, which opens AuthV4.showSignIn.
                        ResultAPI.Code.AuthV4HelperImplifiedLoginFail -> {
                            requestExplicitSignIn(sdkBinderCallback)
                        }

                        else -> {
                            sdkBinderCallback.onFinish("fail", resultJson.toString())
                        }
                    }
                }
            }
        }
        AuthV4.Helper.signIn(authV4HelperListener)
    }

    /**
     * Reached only from requestImplicitSignIn. It retries on the Google-failure and session-exist
     * codes, but it has no needExit check and no conflict branch. Any other failing code,
     * including a conflict, is reported as "fail" with the merged JSON.
     */
    private fun requestExplicitSignIn(sdkBinderCallback: SdkBinderCallback) {
        val authV4HelperListener = object : AuthV4.AuthV4SignInListener {
            override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                val resultJson: JSONObject? =
                    mergeResultWithPlayerInfo(result = result, playerInfo = playerInfo)
                if (result.isSuccess()) {
                    sdkBinderCallback.onFinish("success", resultJson.toString())
                } else {
                    when (result.code) {
                        ResultAPI.Code.AuthV4GoogleResponseFailLogin -> {
                            requestTargetProviderSignIn(
                                AuthV4.ProviderType.GOOGLE, sdkBinderCallback
                            )
                        }

                        ResultAPI.Code.AuthV4SessionExist -> {
                            requestTargetProviderSignIn(
                                AuthV4.ProviderType.AUTO, sdkBinderCallback
                            )
                        }

                        else -> {
                            sdkBinderCallback.onFinish("fail", resultJson.toString())
                        }
                    }
                }
            }
        }
        AuthV4.showSignIn(authV4HelperListener)
    }

    /**
     * Called from connect and from requestImplicitSignIn. AuthV4PlayerResolved and
     * AuthV4PlayerChange are failure results, yet both are reported as "success" with the merged
     * JSON.
     */
    fun showConflict(playerInfo: AuthV4.PlayerInfo?, sdkBinderCallback: SdkBinderCallback) {
        // viewInfo is built from the player id only when playerInfo is given.
        var viewInfo: AuthV4.Helper.ConflictSingleViewInfo? = null
        playerInfo?.let {
            viewInfo = AuthV4.Helper.ConflictSingleViewInfo(it.playerId)
        }
        val authV4HelperListener = object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                val resultJson: JSONObject? =
                    mergeResultWithPlayerInfo(result = result, playerInfo = playerInfo)
                if (result.isSuccess()) {
                    sdkBinderCallback.onFinish("success", resultJson.toString())
                } else {
                    when (result.code) {
                        ResultAPI.Code.AuthV4PlayerResolved -> {
                            sdkBinderCallback.onFinish("success", resultJson.toString())
                        }

                        ResultAPI.Code.AuthV4PlayerChange -> {
                            sdkBinderCallback.onFinish("success", resultJson.toString())
                        }

                        else -> {
                            sdkBinderCallback.onFinish("fail", resultJson.toString())
                        }
                    }
                }
            }
        }
        // The let lambda returns Unit, which is never null, so the elvis branch runs only when
        // viewInfo is null. In that case the overload that takes only the listener is called.
        viewInfo?.let { it1 -> AuthV4.Helper.showConflict(it1, authV4HelperListener) }
            ?: AuthV4.Helper.showConflict(authV4HelperListener)
    }

    /**
     * An unknown provider string fails at once with a plain text message and makes no SDK call. An
     * AuthV4ConflictPlayer result moves on to showConflict. Any other failure is reported with the
     * merged JSON.
     */
    fun connect(providerType: String, sdkBinderCallback: SdkBinderCallback) {
        val pType = AuthV4.ProviderType.getProviderType(providerType)
        if (pType == null) {
            sdkBinderCallback.onFinish("fail", "invalid provider type : $providerType");
            return
        }
        AuthV4.Helper.connect(pType, object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                val resultJson: JSONObject? =
                    mergeResultWithPlayerInfo(result = result, playerInfo = playerInfo)
                if (result.isSuccess()) {
                    sdkBinderCallback.onFinish("success", resultJson.toString())
                } else {
                    when (result.code) {
                        ResultAPI.Code.AuthV4ConflictPlayer -> {
                            showConflict(playerInfo, sdkBinderCallback)
                        }

                        else -> {
                            sdkBinderCallback.onFinish("fail", resultJson.toString())
                        }
                    }
                }
            }
        })
    }

    /**
     * Rejects an unknown provider string the same way connect does, then reports every SDK outcome
     * without checking for special codes.
     */
    fun disconnect(providerType: String, sdkBinderCallback: SdkBinderCallback) {
        val pType = AuthV4.ProviderType.getProviderType(providerType)
        if (pType == null) {
            sdkBinderCallback.onFinish("fail", "invalid provider type : $providerType");
            return;
        }
        val authV4HelperListener = object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                val resultJson: JSONObject? =
                    mergeResultWithPlayerInfo(result = result, playerInfo = playerInfo)
                if (result.isSuccess()) {
                    sdkBinderCallback.onFinish("success", resultJson.toString())
                } else {
                    sdkBinderCallback.onFinish("fail", resultJson.toString())
                }
            }
        }
        AuthV4.Helper.disconnect(pType, authV4HelperListener)
    }
}
