package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

/**
 * Hands the profile API's answer for a getProfile call, asked by playerInfo's session, to the
 * listener on the main thread. When the answer holds the held player's own profile, the held
 * player (in memory and in the stored session) takes its name and picture first.
 */
internal class GetProfileCallback(
    private val playerInfo: AuthV4.PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4GetProfileListener,
) : (ResultAPI, List<AuthV4.ProfileInfo>?) -> Unit {
    override fun invoke(result: ResultAPI, profileInfoList: List<AuthV4.ProfileInfo>?) {
        LoggerImpl.i(AuthV4.TAG, "[getProfile] player ${playerInfo.playerId}: ${profileInfoList?.size} profiles, $result")
        AuthV4Impl.mainLooperHandler.post {
            profileInfoList?.firstOrNull { it.playerId == playerInfo.playerId }
                ?.takeIf { result.isSuccess && AuthV4Impl.playerInfo === playerInfo }?.let {
                    playerInfo.playerName = it.playerName
                    playerInfo.playerImageUrl = it.playerImageUrl
                    Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, playerInfo.serialize())
                    Property.INSTANCE.writeProperties()
                }
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener.onAuthV4GetProfile(result, profileInfoList?.let { ArrayList(it) })
        }
    }
}
