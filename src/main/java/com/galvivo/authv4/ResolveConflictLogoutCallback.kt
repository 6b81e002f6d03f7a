package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

/**
 * Ends resolveConflict once the conflicting provider is logged out: the current player stays
 * signed in, the conflict state is cleared and the listener gets success on the main thread.
 * A failed logout is only logged, as the conflict is given up either way.
 */
internal class ResolveConflictLogoutCallback(
    private val conflictProviderType: AuthV4.ProviderType,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ResolveConflictListener
) : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        LoggerImpl.i(AuthV4.TAG, "[resolveConflict] $conflictProviderType logout: $result")
        AuthV4Impl.recentConflictPlayerInfo = null
        AuthV4Impl.recentCustomSignInAuthKey = null
        AuthV4Impl.isInProgressSign = false
        val resolveResult = ResultAPI(0, ResultAPI.Code.Success, "[resolveConflict] $conflictProviderType Success")
        AuthV4Impl.mainLooperHandler.post { listener.onComplete(fApiName, resolveResult) }
    }
}
