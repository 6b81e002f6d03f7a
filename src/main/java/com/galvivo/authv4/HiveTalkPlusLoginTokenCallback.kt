package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * Hands the server's TalkPlus login token to the listener on the main looper; a missing token is
 * passed as an empty string, as on the no-session path.
 */
internal class HiveTalkPlusLoginTokenCallback(
    private val listener: AuthV4.AuthV4GetHiveTalkPlusLoginTokenListener
) : (ResultAPI, String?) -> Unit {
    override fun invoke(resultApi: ResultAPI, loginToken: String?) {
        LoggerImpl.i(AuthV4.TAG, "[HiveTalkPlus] getHiveTalkPlusLoginToken result: $resultApi")
        AuthV4Impl.mainLooperHandler.post {
            listener.onAuthV4GetHiveTalkPlusLoginToken(resultApi, loginToken ?: "")
        }
    }
}
