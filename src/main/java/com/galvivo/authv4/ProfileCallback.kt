/*
 * Adapts a profile lookup into the show-profile callback. Whatever the lookup returned, including
 * a failure or a null list, the listener receives a success ResultAPI carrying logMsg.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class ProfileCallback(private val logMsg: String, private val fApiName: String, private val listener: AuthV4.AuthV4ShowProfileListener) : AuthV4.AuthV4GetProfileListener {
    override fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<AuthV4.ProfileInfo>?) {
        LoggerImpl.d(AuthV4.TAG, "[showProfile] getProfile me: $result")

        val apiProfile = ResultAPI(0, ResultAPI.Code.Success, logMsg)
        // Posted through mainLooperHandler, so the logging and the listener call run later on that
        // handler's looper rather than inside this callback.
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, apiProfile.toString())
            listener.onAuthV4ShowProfile(apiProfile)
        }
    }
}
