/*
 * Runs after the profile upload that follows a custom sign-in, and completes that sign-in.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.profileapi.Upload

internal class CustomSignInUploadCallback(private val idpId: String,
                                          private val resultApi: ResultAPI,
                                          private val playerInfo: AuthV4.PlayerInfo,
                                          private val fApiName: String,
                                          private val listener: AuthV4.AuthV4SignInListener) : (ResultAPI, Upload) -> Unit {
    override fun invoke(uploadResultApi: ResultAPI, upload: Upload) {
        // idpId is used only as the prefix of this log line.
        LoggerImpl.d("[$idpId] uploadProfile: $uploadResultApi")

        // The upload result is only logged. The sign-in is finished with the sign-in result
        // captured at construction, so a failed upload does not change what is reported.
        AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
    }
}
