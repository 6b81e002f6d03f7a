/*
 * Suspends until the whitelist-domain request calls back, then resumes with true whatever both
 * callback arguments hold, so callers only wait for completion.
 */
package com.galvivo.auth

import com.galvivo.AuthV4
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal suspend fun requestGetWhiteListDomain(): Boolean {
    LoggerImpl.i(AuthV4.TAG,"[requestGetWhiteListDomain (initialize flow 2). provision/get-whitelist-domain 통신]")
    return suspendCancellableCoroutine { coroutine ->
        AuthNetwork.ActiveUser.getWhiteListDomainByActiveUser { _, _ -> coroutine.resume(true) }
    }
}
