/*
 * Works like the initialization callback, but for the older flow, and reports through the given
 * PreLoginListener. A failed request gives -98 with null data. Otherwise it decides between GUEST
 * and ACCOUNT, storing IS_AUTHORIZED when an account is found. It then sends Success with a JSON
 * object holding the response's vid, uid and platform, the login type value and the two captured
 * session keys. The captured localIsAuthorized value is not read.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.protocol.logincenter.PreLogin

import org.json.JSONObject

internal class ProcessLoginTypeSdkV1Callback(
    private val listener: AuthImpl.PreLoginListener,
    private val localIsAuthorized: Boolean,
    private val guestSessionkey: String,
    private val accountSessionkey: String,
) : (PreLogin) -> Unit {

    override fun invoke(it: PreLogin) {
        if (!it.response.result.isSuccess) {
            listener.onPreLoginFinish(
                ResultAPI(
                    -98,
                    ResultAPI.Code.AuthNetworkErrorProcessLoginType, ""
                ),
                null
            )
        } else {
            var lastLoginType: Auth.LoginType
            if (it.response.isSuccess) {
                // A blank vid, platform or uid makes the type GUEST and leaves the stored
                // IS_AUTHORIZED value untouched.
                if (it.response.vid.isBlank() || it.response.platform.isBlank() || it.response.uid.isBlank()) {
                    lastLoginType = Auth.LoginType.GUEST
                } else {
                    lastLoginType = Auth.LoginType.ACCOUNT
                    Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
                    Property.INSTANCE.writeProperties()
                }
            } else {
                // When the server reports failure, the type is GUEST and the result is still
                // Success with the JSON object filled in.
                lastLoginType = Auth.LoginType.GUEST
            }

            val result = JSONObject()
            // If a put throws, the trace is printed and the object keeps whatever keys were
            // already added; onPreLoginFinish is still called with Success.
            try {
                result.run {
                    put("vid", it.response.vid)
                    put("uid", it.response.uid)
                    put("platform", it.response.platform)
                    put("loginType", lastLoginType.value)
                    put("guestSession", guestSessionkey)
                    put("authSession", accountSessionkey)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Both success paths end here, so a listener always gets code Success with this
            // possibly partial object once the request itself succeeded.
            listener.onPreLoginFinish(ResultAPI(0, ResultAPI.Code.Success, ""), result)
        }
    }
}
