package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * Receives the membership session fetched for showProfile: on failure the listener gets the
 * result on the main looper; on success the profile page opens for targetPlayerId.
 */
internal class ProfileMembershipCallback(
    private val fApiName: String,
    private val playerInfo: AuthV4.PlayerInfo,
    private val targetPlayerId: Long,
    private val listener: AuthV4.AuthV4ShowProfileListener
) : (ResultAPI) -> Unit {
    override fun invoke(resultApi: ResultAPI) {
        if (resultApi.isFailure) {
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$resultApi")
                listener.onAuthV4ShowProfile(resultApi)
            }
        } else {
            AuthV4Impl.internalShowProfile(fApiName, HiveActivity.recentActivity, playerInfo, targetPlayerId, listener)
        }
    }
}
