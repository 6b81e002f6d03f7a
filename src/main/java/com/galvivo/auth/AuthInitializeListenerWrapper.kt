/*
 * Decorates an initialize listener so that each callback first clears both in-progress initialize
 * flags. It then posts the result to the main thread through AuthInitializeResultRunnable.
 */
package com.galvivo.auth

import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.ResultAPI

internal class AuthInitializeListenerWrapper(private val mName: String, private val mInitializeListener: Auth.AuthInitializeListener?) : Auth.AuthInitializeListener {
    override fun onAuthInitialize(result: ResultAPI, authInitResult: Auth.AuthInitResult?) {
        // The flags are cleared on the calling thread before the post, so a new initialize can
        // start before the listener runs.
        AuthImpl.isInProgressInitialize = false
        AuthImpl.isInProgressInitializeV1 = false
        Handler(Looper.getMainLooper()).post(AuthInitializeResultRunnable(mName, result, mInitializeListener, authInitResult))
    }
}
