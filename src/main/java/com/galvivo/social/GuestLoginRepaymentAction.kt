/*
 * When invoked, builds a guest-auth parameter from the guest uid in the login parameter and passes
 * it, with the same listener, to SocialHiveImpl.requestGuestAuth.
 */
package com.galvivo.social

import com.galvivo.SocialHive

internal class GuestLoginRepaymentAction(
    private val guestLoginParam: SocialHive.GuestLoginParam,
    private val listener: SocialHive.AsyncRequestListener
) : () -> Unit {
    override fun invoke() {
        val authParam = SocialHive.GuestAuthParam(guestLoginParam.guestUid)
        SocialHiveImpl.requestGuestAuth(authParam, listener)
    }
}
