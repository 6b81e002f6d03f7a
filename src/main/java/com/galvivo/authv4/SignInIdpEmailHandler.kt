/*
 * Receives the Play Games player id, adds it to the pending SignInIdp request when it is not
 * blank, and resumes the waiting coroutine.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.SignInIdp
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class SignInIdpEmailHandler(
    private val protocol: Protocol<SignInIdp>,
    private val cont: CancellableContinuation<Boolean>,
) : (ResultAPI, String?, String?) -> Unit {
    override fun invoke(resultApi: ResultAPI, providerEmail: String?, noMessage: String?) {
        if (!providerEmail.isNullOrBlank()) {
            protocol.setParam(HiveKeys.KEY_pgs_player_id, providerEmail)
        }
        // Skips the resume once the continuation is cancelled or already resumed, because resuming
        // twice would throw.
        if (cont.isActive) {
            cont.resume(true)
        }
    }
}
