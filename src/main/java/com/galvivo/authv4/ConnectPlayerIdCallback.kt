/*
 * Receives the Play Games player id for a pending Connect request and copies it into the request
 * when non-blank. It then resumes the suspended connect coroutine whatever the result.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.Connect
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ConnectPlayerIdCallback(
    private val protocol: Protocol<Connect>,
    private val cont: CancellableContinuation<Boolean>
): ((ResultAPI, String?, String?) -> Unit) {
    override fun invoke(api: ResultAPI, playerId: String?, conflictData: String?) {
        if (!playerId.isNullOrBlank()) {
            protocol.setParam(HiveKeys.KEY_pgs_player_id, playerId)
        }
        // Resuming only while active skips a continuation that was cancelled or already resumed.
        if (cont.isActive) {
            cont.resume(true)
        }
    }
}
