/*
 * Completes a conflict resolution after its profile upload, reporting the selection result kept at
 * construction and ignoring the upload's own result.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class SelectConflictUploadCallback(private val resultApi: ResultAPI,
                                            private val playerInfo: AuthV4.PlayerInfo,
                                            private val fApiName: String,
                                            private val listener: AuthV4.AuthV4SignInListener) : (ResultAPI) -> Unit {
    override fun invoke(uploadResultApi: ResultAPI) {
        AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
    }
}
