/*
 * Finishes a guest login. On success it stores the returned guest session value and the current
 * uid in Property, moves the session into AuthImpl and tries the C2S module login. A RefundUser
 * result then goes to the Repayment module's screen, whose callback retries authentication through
 * GuestLoginRepaymentAction. Otherwise the listener gets the server result and the response data.
 * A network failure gives a fixed error code with no data.
 */
package com.galvivo.social

import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Property
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.protocol.socialapi.GuestLogin

internal class GuestLoginResultHandler(
    private val listener: SocialHive.AsyncRequestListener,
    private val guestLoginParam: SocialHive.GuestLoginParam
) : (ResultAPI, GuestLogin) -> Unit {
    override fun invoke(resultApi: ResultAPI, guestLogin: GuestLogin) {
        if (resultApi.isSuccess) {
            try {
                // The stored value comes from optString, so an absent key stores an empty string
                // rather than null.
                Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST, guestLogin.response.jsonResponseData.optString(SocialKeys.PEPPERMINT_GUEST))
                if (!AuthImpl.peppermintCurrentUid.isNullOrEmpty()) {
                    Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST_UID, AuthImpl.peppermintCurrentUid)
                    // The session is copied into AuthImpl and then removed from the JSON, so it is
                    // not passed on in the data the listener receives below.
                    if (guestLogin.response.jsonResponseData.has(SocialKeys.PEPPERMINT_GUEST)) {
                        val session = guestLogin.response.jsonResponseData.optString(SocialKeys.PEPPERMINT_GUEST)
                        AuthImpl.peppermintCurrentSession = session
                        guestLogin.response.jsonResponseData.remove(SocialKeys.PEPPERMINT_GUEST)
                    }
                    // DID comes from Property. When the response had no session key, the session
                    // argument is whatever AuthImpl already held.
                    if (AuthImpl.onC2SModuleLogin(AuthImpl.peppermintCurrentUid, Property.INSTANCE.getValue(AuthKeys.DID), AuthImpl.peppermintCurrentSession)) {
                        // RefundUser is only checked after a successful module login. A failed
                        // module login still reports the server result in the outer else.
                        if (resultApi.code == ResultAPI.Code.RefundUser) {
                            // The Repayment module is looked up by class name and may be absent,
                            // in which case a missing-library error is returned with no data.
                            val repayment = HiveModuleManager.getHiveModule(Repayment::class.java.name) as? Repayment
                            if (repayment != null) {
                                // The second parameter keeps its default value
                                repayment.showRepayment(HiveActivity.recentActivity) {
                                    // Here the listener is handed to the retried guest-auth
                                    // request rather than called directly.
                                    GuestLoginRepaymentAction(guestLoginParam, listener).invoke()
                                }
                            } else {
                                val errorApi = ResultAPI(
                                    -13,
                                    ResultAPI.Code.CommonLibraryMissing,
                                    "HiveIapV4:Repayment"
                                )
                                listener.onComplete(errorApi, null)
                            }
                        } else {
                            listener.onComplete(resultApi, guestLogin.response.jsonResponseData)
                        }
                    } else {
                        listener.onComplete(resultApi, guestLogin.response.jsonResponseData)
                    }
                } else {
                    listener.onComplete(resultApi, guestLogin.response.jsonResponseData)
                }
            } catch (e: Exception) {
                // Exceptions raised anywhere in the success path end here with a printed stack
                // trace.
                e.printStackTrace()
                listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, ""), null)
            }
        } else {
            // Unlike the success path, failure delivers no response data, only this fixed error.
            val errorResult = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, "")
            listener.onComplete(errorResult, null)
        }
    }
}
