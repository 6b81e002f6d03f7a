/*
 * Turns the pre-login response into the result of initialization. A failed request ends
 * initialization through onInitializeFail with -98. Otherwise the last login type is worked out
 * from the response, and AuthImpl.onInitializeSuccess receives it together with the captured
 * device and player values.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.protocol.logincenter.PreLogin

internal class ProcessLoginTypeCallback(
    private val localIsAuthorized: Boolean,
    private val did: String,
    private val isPGSLogin: Boolean,
    private val playerName: String,
    private val playerId: String,
) : (PreLogin) -> Unit {

    override fun invoke(it: PreLogin) {
        if (!it.response.result.isSuccess) {
            AuthImpl.onInitializeFail(
                ResultAPI(
                    -98,
                    ResultAPI.Code.AuthNetworkErrorProcessLoginType, ""
                )
            )
        } else {
            var lastLoginType: Auth.LoginType
            // Starts from the locally stored flag and becomes true only when the server returns a
            // complete account.
            var isAuthorized = localIsAuthorized
            if (it.response.isSuccess) {
                // All three of vid, platform and uid must be non-blank to count as ACCOUNT; one
                // blank field, for example an empty uid, falls back to GUEST and leaves
                // isAuthorized unchanged.
                if (it.response.vid.isBlank() || it.response.platform.isBlank() || it.response.uid.isBlank()) {
                    lastLoginType = Auth.LoginType.GUEST
                } else {
                    lastLoginType = Auth.LoginType.ACCOUNT
                    // Persisting IS_AUTHORIZED as "true" means later reads of the stored flag see
                    // the account even if this callback is not run again.
                    Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
                    Property.INSTANCE.writeProperties()
                    isAuthorized = true
                }
            } else {
                // A server-side failure is still a successful initialization, reported as GUEST.
                lastLoginType = Auth.LoginType.GUEST
            }

            val authInitResult =
                Auth.AuthInitResult(
                    isAuthorized,
                    lastLoginType,
                    did,
                    isPGSLogin,
                    playerName,
                    playerId
                )
            AuthImpl.onInitializeSuccess(authInitResult)
        }
    }
}
